package com.aliyun.vodplayer.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the video SDK's player, a renderer and VOD service that can't be had here. It draws
 * nothing: it keeps a real playback state and a clock (SystemClock) and reports its events on the
 * main Looper. The videos it knows are the lines of catalogue.txt beside it.
 */
public class AliyunVodPlayer {
    static final int ERROR_VIDEO_NOT_FOUND = 600;
    static final int ERROR_QUALITY_NOT_FOUND = 4;
    private static final int TICK_MS = 500;
    private static final int BUFFER_AHEAD_MS = 10000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IAliyunVodPlayer.PlayerState state = IAliyunVodPlayer.PlayerState.Idle;
    private AliyunPlayAuth auth;
    private List<String> qualities;
    private String quality;
    private long duration = -1;
    private long position; // position when the clock last stopped or was moved
    private long startedAt; // uptime when the clock last started
    private boolean firstFrameShown;

    private IAliyunVodPlayer.OnPreparedListener preparedListener;
    private IAliyunVodPlayer.OnFirstFrameStartListener firstFrameStartListener;
    private IAliyunVodPlayer.OnBufferingUpdateListener bufferingUpdateListener;
    private IAliyunVodPlayer.OnChangeQualityListener changeQualityListener;
    private IAliyunVodPlayer.OnCompletionListener completionListener;
    private IAliyunVodPlayer.OnLoadingListener loadingListener;
    private IAliyunVodPlayer.OnErrorListener errorListener;

    // While playing: reports the buffered share, and completes at the end of the video.
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long current = getCurrentPosition();
            if (current >= duration) {
                position = duration;
                state = IAliyunVodPlayer.PlayerState.Completed;
                completionListener.onCompletion();
            } else {
                bufferingUpdateListener.onBufferingUpdate((int) (Math.min(duration, current + BUFFER_AHEAD_MS) * 100 / duration));
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    private final Runnable loadEnd = new Runnable() {
        @Override
        public void run() {
            loadingListener.onLoadEnd();
        }
    };

    public AliyunVodPlayer(Context context) {
    }

    /**
     * Always returns the same fixed text in this stub, where the real SDK reports the version of
     * the player library itself.
     */
    public static String getSDKVersion() {
        return "stand-in";
    }

    public void setAuthInfo(AliyunPlayAuth auth) {
        this.auth = auth;
    }

    public void prepareAsync() {
        if (state == IAliyunVodPlayer.PlayerState.Released) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                String[] video = findVideo(auth.vid);
                if (video == null) {
                    state = IAliyunVodPlayer.PlayerState.Error;
                    errorListener.onError(ERROR_VIDEO_NOT_FOUND, 1, "no video " + auth.vid);
                    return;
                }
                duration = Long.parseLong(video[1]);
                qualities = Arrays.asList(video[2].split(","));
                quality = qualities.contains(auth.quality) ? auth.quality : qualities.get(0);
                position = 0;
                firstFrameShown = false;
                state = IAliyunVodPlayer.PlayerState.Prepared;
                preparedListener.onPrepared();
            }
        });
    }

    // A line of the catalogue: id, length in ms, qualities separated by commas.
    private static String[] findVideo(String vid) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                AliyunVodPlayer.class.getResourceAsStream("catalogue.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.trim().split("\\s+");
                if (!line.startsWith("#") && fields[0].equals(vid)) {
                    return fields;
                }
            }
            return null;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void start() {
        if (state != IAliyunVodPlayer.PlayerState.Prepared && state != IAliyunVodPlayer.PlayerState.Paused) {
            return;
        }
        state = IAliyunVodPlayer.PlayerState.Started;
        startedAt = SystemClock.uptimeMillis();
        handler.postDelayed(tick, TICK_MS);
        if (!firstFrameShown) {
            firstFrameShown = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    firstFrameStartListener.onFirstFrameStart();
                }
            });
        }
    }

    public void pause() {
        if (state == IAliyunVodPlayer.PlayerState.Started) {
            position = getCurrentPosition();
            state = IAliyunVodPlayer.PlayerState.Paused;
            handler.removeCallbacks(tick);
        }
    }

    public void stop() {
        position = Math.max(0, getCurrentPosition());
        state = IAliyunVodPlayer.PlayerState.Stopped;
        handler.removeCallbacksAndMessages(null);
    }

    public void release() {
        state = IAliyunVodPlayer.PlayerState.Released;
        handler.removeCallbacksAndMessages(null);
    }

    public void seekTo(int ms) {
        position = ms;
        startedAt = SystemClock.uptimeMillis();
        loadingListener.onLoadStart();
        handler.post(loadEnd);
    }

    public void changeQuality(final String newQuality) {
        if (!qualities.contains(newQuality)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    changeQualityListener.onChangeQualityFail(ERROR_QUALITY_NOT_FOUND, "no quality " + newQuality);
                }
            });
            return;
        }
        loadingListener.onLoadStart();
        handler.post(new Runnable() {
            @Override
            public void run() {
                quality = newQuality;
                changeQualityListener.onChangeQualitySuccess(newQuality);
                loadingListener.onLoadEnd();
            }
        });
    }

    // -1 before a prepare
    public long getCurrentPosition() {
        if (duration < 0) {
            return -1;
        }
        if (state == IAliyunVodPlayer.PlayerState.Started) {
            return Math.min(duration, position + SystemClock.uptimeMillis() - startedAt);
        }
        return position;
    }

    public long getDuration() {
        return duration;
    }

    public IAliyunVodPlayer.PlayerState getPlayerState() {
        return state;
    }

    public String getCurrentQuality() {
        return quality;
    }

    public AliyunMediaInfo getMediaInfo() {
        return new AliyunMediaInfo(qualities);
    }

    // Nothing is drawn: the surface, its size and the video's size change nothing.
    public void setDisplay(SurfaceHolder holder) {
    }

    public void surfaceChanged() {
    }

    public void setOnPreparedListener(IAliyunVodPlayer.OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnFirstFrameStartListener(IAliyunVodPlayer.OnFirstFrameStartListener l) {
        firstFrameStartListener = l;
    }

    public void setOnBufferingUpdateListener(IAliyunVodPlayer.OnBufferingUpdateListener l) {
        bufferingUpdateListener = l;
    }

    /**
     * This stub drops the listener and never calls it, whereas the real player reports the video's
     * width and height through it once the stream's size is known.
     */
    public void setOnVideoSizeChangedListener(IAliyunVodPlayer.OnVideoSizeChangedListener l) {
    }

    public void setOnChangeQualityListener(IAliyunVodPlayer.OnChangeQualityListener l) {
        changeQualityListener = l;
    }

    public void setOnCompletionListener(IAliyunVodPlayer.OnCompletionListener l) {
        completionListener = l;
    }

    public void setOnLoadingListener(IAliyunVodPlayer.OnLoadingListener l) {
        loadingListener = l;
    }

    public void setOnErrorListener(IAliyunVodPlayer.OnErrorListener l) {
        errorListener = l;
    }
}
