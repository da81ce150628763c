/*
 * Connects a player from VideoFactory with an attached IVideoUi. Player callbacks drive the UI's
 * state methods, and UI gestures and buttons call back into play, pause, seek and quality changes.
 * A VideoUpdateTimer pushes progress and current time to the UI on each tick, and it also runs a
 * delayed task that hides the controls after playback starts or a seek ends. Horizontal scrolls
 * build up a pending seek position that is applied only when the scroll ends, and vertical scrolls
 * step the music stream volume. attachUi must run before any callback or timer tick, because they
 * use ui without a null check.
 */
package com.github.elvevik.lianjiavideo;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.text.TextUtils;

import com.github.elvevik.lianjiavideo.ali.IVideo;
import com.github.elvevik.lianjiavideo.base.IVideoController;
import com.github.elvevik.lianjiavideo.base.IVideoUi;
import com.github.elvevik.lianjiavideo.base.VideoFactory;
import com.github.elvevik.lianjiavideo.bean.VideoPlayInfo;
import com.github.elvevik.lianjiavideo.utils.VideoHelper;
import com.github.elvevik.lianjiavideo.utils.VideoLog;
import com.github.elvevik.lianjiavideo.utils.VideoOrientationHelper;
import com.github.elvevik.lianjiavideo.utils.VideoUpdateTimer;

/**
 * 处理逻辑
 *
 */

public class SimpleController implements IVideoController {
    /**
     * Vertical scroll distance that must build up for one volume step: a drag whose distanceY
     * values add up to 15 raises the volume once.
     */
    private final static int VOLUME_SCROLL_THRESHOLD = 15;// 音量触发滑动阈值
    /**
     * Converts horizontal scroll distance into milliseconds of seek, so a scroll of 10 moves the
     * pending position by 800 ms.
     */
    public static final int SCROLL_SEEK_FACTOR = 80; // 拖动时跳线倍数
    private IVideo video;
    private VideoUpdateTimer updateTimer;
    private VideoOrientationHelper orientationHelper;
    private Runnable hideUiTask;

    private AudioManager audioManager; // 音量控制器
    /**
     * Running sum of distanceY since the last volume step. It is reset only after a step, not when
     * a scroll begins or ends, so leftover distance carries into the next vertical drag.
     */
    private float volumeScrollAccum; // 音量控制触发阈值
    private IVideoUi ui;

    /**
     * Pending seek target in milliseconds, clamped to 0 through the duration, and sent to the
     * player only in onScrollEnd.
     */
    private float seekScrollPosition; // 水平滚动改变的播放位置
    /**
     * True between a horizontal onScrollBegin and onScrollEnd. It stops timer ticks from
     * overwriting the dragged seek bar and keeps the controls from auto-hiding.
     */
    private boolean isSeeking;

    public SimpleController(Activity activity) {
        video = VideoFactory.createVideo(activity);

        // Each timer tick calls updateProgress. The timer is started in start, resumed in
        // onPrepared, and paused on completion, error and stop.
        updateTimer = new VideoUpdateTimer(new Runnable() {
            @Override
            public void run() {
                updateProgress();
            }
        }, 600);
        orientationHelper = new VideoOrientationHelper(activity);
        // Player and orientation listeners are registered here, before any UI is attached, so no
        // player event may arrive before attachUi.
        setupVideoCallbacks();

        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Leaves the seek bar alone while the user is dragging, but still updates the time text. An
     * empty formatted time falls back to "0:00".
     */
    private void updateProgress() {
        if (!isSeeking) {
            ui.setSeekProgress(video.getCurrentProgress());
        }
        String current = VideoHelper.formatTime(video.getCurrentTime());
        current = TextUtils.isEmpty(current) ? "0:00" : current;
        ui.setCurrentTime(current);
    }

    // 先视频播放状态变化之后，再执行界面逻辑，两者不互相耦合
    private void setupVideoCallbacks() {
        video.setCallBack(new IVideo.VideoCallBack() {
            @Override
            public void onPreparing() {
                ui.showPreparing();

                // Resets the bar and time so a new preparation does not show the previous
                // position.
                ui.setSeekProgress(0);
                ui.setCurrentTime("0:00");
            }

            @Override
            public void onStarted() {
                ui.showPlaying();
            }

            @Override
            public void onPaused() {
                ui.showPaused();
            }

            @Override
            public void onRefreshDisplay() {
                ui.refreshSurface();
            }

            @Override
            public void onLoadingEnd() {
                ui.showPlaying();
            }

            @Override
            public void onLoadingStart() {
                ui.showLoading();
            }

            @Override
            public void onPrepared() {
                // An empty formatted duration falls back to "0:00", as in updateProgress.
                String total = VideoHelper.formatTime(video.getDuration());
                total = TextUtils.isEmpty(total) ? "0:00" : total;
                ui.setTotalTime(total);
                ui.showPlaying();
                scheduleAutoHide();

                updateTimer.resume(); // may be previous paused before
            }

            @Override
            public void onCompletion() {
                // Pausing the timer keeps later ticks from overwriting the 100% progress and the
                // total time that showComplete writes.
                ui.showComplete();
                updateTimer.pause();
            }

            @Override
            public void onError(int code, String msg) {
                // Stops ticks so the error screen is not followed by progress updates.
                updateTimer.pause();
                ui.showError(code, msg);
            }

            @Override
            public void onVideoSizeChanged(int width, int height) {

            }

            @Override
            public void onBufferProgress(int progress) {
                ui.setBufferProgress(progress);
            }

            @Override
            public void onProgressUpdate(int percent) {

            }

            @Override
            public void onQualityChanged(VideoPlayInfo.VideoQuality quality) {
                ui.setQuality(quality);
            }
        });

        // Orientation changes reported by the helper go straight to the UI layout code.
        orientationHelper.setOnOrientationChangeListener(new VideoOrientationHelper.OnOrientationChangeListener() {
            @Override
            public void onOrientationChange(int orientation) {
                ui.onOrientationChanged(orientation);
            }
        });
    }

    @Override
    public void setPlayInfo(VideoPlayInfo playInfo) {
        video.setVideoInfo(playInfo);
    }

    // 接入
    @Override
    public void attachUi(IVideoUi videoUi) {
        // The UI gets its back-reference to this controller first, so its touch and button
        // handlers can route here before the display is handed to the player.
        this.ui = videoUi;
        ui.setController(this);
        ui.showPreparing();

        video.setDisplay(ui);
    }

    // 初始化后马上就开始播放，直播视频开始播放之后，不停刷新直到播放结束
    @Override
    public void start() {
        // The timer starts even when play is skipped because the player has already failed or
        // finished.
        updateTimer.start();

        if (!video.isError() && !video.isComplete()) {
            video.play();
        }
    }

    // 从暂停中恢复
    @Override
    public void resume() {
        // Plays without a state check. The UI uses this for replay, retry and the center play
        // button as well as unpausing.
        video.play();
        scheduleAutoHide();
    }

    @Override
    public void pause() {
        // 显示controller界面
        if (!ui.isControlsVisible()) {
            ui.toggleControls();
        }

        video.pause();
    }

    @Override
    public void stop() {
        // Pauses the player and shows controls, then stops progress ticks.
        pause();
        updateTimer.pause();
    }

    @Override
    public void release() {
        video.release();
        updateTimer.release(); // 销毁定时器
        orientationHelper.release(); // 销毁方向监听器
    }

    @Override
    public void seekToPercent(int percent) {
        // The percent is scaled by the duration: 50 with a 120000 ms duration gives a 60000 ms
        // target.
        long position = (long) (percent / 100f * video.getDuration());
        seekTo(position);
    }

    // to 毫秒整数
    private void seekTo(long to) {
        // 跳到视频末端时改为时长的 99%
        if (to == video.getDuration()) {
            // With a 200000 ms duration, a target of exactly 200000 becomes 198000. Any other
            // target passes through unchanged.
            to = (long) (video.getDuration()*0.99);
        }
        video.seek(to);
        // Shows loading right away, because the player reports the seek result only through later
        // callbacks.
        ui.showLoading();
    }

    @Override
    public void scheduleAutoHide() {
        // The hide task is created once and reused for every later scheduling.
        if (hideUiTask == null) {
            hideUiTask = new Runnable() {
                @Override
                public void run() {
                    if (!shouldKeepControls()) {
                        ui.hideControls();
                    }
                }
            };
        }

        // The task checks shouldKeepControls when it runs, not when it is posted, so controls stay
        // up if playback has paused or a drag is in progress by then.
        updateTimer.postDelayed(hideUiTask, 3 * 1000);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        orientationHelper.onConfigurationChanged(newConfig);
    }

    @Override
    public void enableOrientationListener() {
        orientationHelper.enable();
    }

    @Override
    public void changeQuality(VideoPlayInfo.VideoQuality quality) {
        video.changeQuality(quality);
    }

    @Override
    public long getCurrentPosition() {
        return video.getCurrentTime();
    }

    @Override
    public void setSeekPosition(long positionValue) {
        video.setSeek(positionValue);
    }

    // 未在播放或正在拖动时，控制栏保持显示
    private boolean shouldKeepControls() {
        // The controls stay visible while the player is not playing or while a horizontal drag is
        // active.
        return !video.isPlaying() || isSeeking;
    }

    @Override
    public boolean onSingleTap() {
        // A tap that closes an open quality panel does nothing else. Otherwise it toggles the
        // bars. The tap is always reported as consumed.
        if (!ui.closeQualityPanel()) {
            ui.toggleControls();
        }
        return true;
    }


    @Override
    public boolean onDoubleTap() {
        ui.togglePlayback();
        return true;
    }

    @Override
    public void onScrollBegin(int gesture) {
        switch (gesture) {
            case 1: // 水平滑动
                // Gesture 1 starts a drag from the current playback time and switches the UI into
                // its seeking overlay.
                seekScrollPosition = video.getCurrentTime();
                isSeeking = true;
                ui.showSeeking();
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(float distanceX, float distanceY, int gesture) {
        switch (gesture) {
            case 1: // 水平滑动
                // 修改 seek
                // 往右划去，distanceX 为负值，现在值增大，正值
                seekScrollPosition -= distanceX * SCROLL_SEEK_FACTOR;

                // Example: starting at 10000 ms, a scroll of distanceX -50 adds 4000, giving
                // 14000. The two clamps then keep the value within 0 and the duration.
                seekScrollPosition = Math.min(video.getDuration(), seekScrollPosition);
                seekScrollPosition = Math.max(0, seekScrollPosition);
                VideoLog.debug("scrollSeek= %f", seekScrollPosition);
                // The direction arrow follows only the latest scroll event, not the whole drag.
                ui.showSeekProgress(VideoHelper.formatTime((long) seekScrollPosition), distanceX < 0);
                // Position as a percent of the duration: 14000 of 140000 gives 10. With a zero
                // duration the clamp gives 0, and 0f/0 is NaN, which casts to 0.
                ui.setSeekProgress((int) (seekScrollPosition * 100 / video.getDuration()));
                break;
            case 2: // 竖直滑动
                // distanceY 值为正时，手指上滑，增大音量
                volumeScrollAccum += distanceY;

                // Each event makes at most one step, and the sum then resets to 0, so any excess
                // beyond the threshold is discarded.
                if (volumeScrollAccum >= VOLUME_SCROLL_THRESHOLD) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    volumeScrollAccum = 0;
                } else if (volumeScrollAccum <= -VOLUME_SCROLL_THRESHOLD) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    volumeScrollAccum = 0;
                }
                break;
            default:
                break;
        }
    }

    // 滚动结束事件在onTouch中后被调用
    @Override
    public void onScrollEnd(int gesture) {
        switch (gesture) {
            case 1: // 水平滑动
                // isSeeking is cleared before the seek so that timer ticks can update the bar
                // again, and auto-hide is rescheduled for the visible controls.
                isSeeking = false;
                seekTo((long) seekScrollPosition);
                ui.showLoading();
                ui.hideSeekProgress();
                scheduleAutoHide();
                break;
            default:
                break;
        }
    }
}
