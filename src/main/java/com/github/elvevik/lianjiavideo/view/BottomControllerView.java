/*
 * Bottom control bar of a video player that inflates its layout and shows a play/pause button, the
 * current and total time, a quality label, a seek bar and a full-screen button. The player pushes
 * values in through the public setters. User clicks and finished drags are passed out through
 * BottomControllerListener. The state field links showPlayingState, showPausedState and
 * togglePlayback, so the button icon and the callback sent always agree. After construction the
 * bar is in the playing state, and the quality is set to HIGH with its label hidden.
 */
package com.github.elvevik.lianjiavideo.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.elvevik.lianjiavideo.R;
import com.github.elvevik.lianjiavideo.base.LJVideo;
import com.github.elvevik.lianjiavideo.bean.VideoPlayInfo;
import com.github.elvevik.lianjiavideo.utils.VideoHelper;

/**
 * <h1>控制栏视图</h1>
 */
public class BottomControllerView extends LinearLayout {

    /**
     * 播放状态和暂停状态
     */
    private static final int STATE_PLAYING = 1;
    /**
     * The field state starts at 0, which matches neither constant, so the first call to
     * showPlayingState or showPausedState always applies its icon.
     */
    private static final int STATE_PAUSED = 2;

    private BottomControllerListener listener;

    /**
     * 播放按钮，全屏按钮
     */
    private ImageView playImage;
    private ImageView fullScreenImage;

    /**
     * 显示当前时间，总时间，清晰度
     */
    private TextView currentTimeText;
    private TextView totalTimeText;
    private TextView qualityText;

    /**
     * 进度条
     */
    private SeekBar seekBar;

    /**
     * 当前播放状态
     */
    private int state;
    /**
     * 清晰度
     */
    private VideoPlayInfo.VideoQuality quality;

    /**
     * 播放、暂停、全屏、缩小
     */
    private Drawable playDrawable;
    private Drawable pauseDrawable;
    private Drawable fullScreenDrawable;
    private Drawable smallScreenDrawable;

    /**
     * 构造函数
     */
    public BottomControllerView(Context context) {
        super(context);
        init(context);
    }

    /**
     * 构造函数
     */
    public BottomControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 构造函数
     */
    public BottomControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 初始化
     */
    private void init(Context context) {
        // The layout must be inflated into this view before findViews runs, or every lookup there
        // would return null.
        View.inflate(VideoHelper.getContext(), R.layout.layout_controller_bottom, this);

        playDrawable = VideoHelper.getContext().getResources().getDrawable(R.mipmap.video_play_small);
        pauseDrawable = VideoHelper.getContext().getResources().getDrawable(R.mipmap.video_pause);
        fullScreenDrawable = VideoHelper.getContext().getResources().getDrawable(R.mipmap.video_full);
        smallScreenDrawable = VideoHelper.getContext().getResources().getDrawable(R.mipmap.video_small);

        findViews();
        bindListeners();

        // Because state is still 0, this call sets the pause icon and marks the bar as playing.
        // setQuality runs before hideQualityText, so the label already holds text when it is shown
        // later.
        showPlayingState();
        setQuality(VideoPlayInfo.VideoQuality.HIGH);
        hideQualityText();
    }

    /**
     * 初始化UI
     */
    private void findViews() {
        playImage = findViewById(R.id.image_play);
        currentTimeText = findViewById(R.id.text_current_time);
        totalTimeText = findViewById(R.id.text_total_time);
        qualityText = findViewById(R.id.text_change_quality);
        fullScreenImage = findViewById(R.id.image_full_screen);
        seekBar = findViewById(R.id.seek_bar);
    }

    /**
     * 设置监听
     */
    private void bindListeners() {
        playImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through togglePlayback, which does nothing when no listener is set, so the
                // icon stays unchanged until setListener is called.
                togglePlayback();
            }
        });
        qualityText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onQualityClick();
                }
            }
        });
        fullScreenImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFullScreenClick();
                }
            }
        });

        /**
         * 进度条监听
         */
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds the last position the user dragged to during the current touch, with -1
            // meaning no drag has happened yet.
            private int trackedProgress;

            /**
             * 手动拖动进度条时改变
             */
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser) {
                if (byUser) {
                    // Only changes made by the user are recorded, so setProgress calls from the
                    // player during a drag do not become the seek target.
                    trackedProgress = progress;
                }
            }

            /**
             * 开始拖动进度条
             */
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 重置为未拖动的位置
                trackedProgress = -1;
            }

            /**
             * 结束拖动进度条
             */
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A tap with no drag leaves -1 and sends no seek. For example, pressing and
                // dragging to 55 sends onSeek(55) once, on release.
                if (listener != null && trackedProgress >= 0) {
                    listener.onSeek(trackedProgress);
                }
            }
        });
    }

    public void showQualityText() {
        qualityText.setVisibility(VISIBLE);
    }

    public void hideQualityText() {
        qualityText.setVisibility(GONE);
    }

    public void setQuality(VideoPlayInfo.VideoQuality quality) {
        this.quality = quality;
        // quality must not be null, because getName is called on it directly.
        qualityText.setText(quality.getName());
    }

    /**
     * 更新播放状态
     */
    public void showPlayingState() {
        // The guard skips resetting the drawable when the bar is already in this state. Note that
        // the playing state shows the pause icon.
        if (state != STATE_PLAYING) {
            state = STATE_PLAYING;
            playImage.setImageDrawable(pauseDrawable);
        }
    }

    /**
     * 更新暂停状态
     */
    public void showPausedState() {
        // The paused state shows the play icon, which invites the user to resume.
        if (state != STATE_PAUSED) {
            state = STATE_PAUSED;
            playImage.setImageDrawable(playDrawable);
        }
    }

    public void setListener(BottomControllerListener listener) {
        this.listener = listener;
    }

    public void setProgress(int progress) {
        // Changes made from code arrive in onProgressChanged with byUser false, so they never
        // trigger onSeek.
        seekBar.setProgress(progress);
    }

    public void setSecondaryProgress(int progress) {
        seekBar.setSecondaryProgress(progress);
    }

    public void setCurrentTime(String currentTime) {
        currentTimeText.setText(currentTime);
    }

    public void setTotalTime(String totalTime) {
        totalTimeText.setText(totalTime);
    }

    public String getTotalTime() {
        // Returns whatever text setTotalTime last set, or the layout's initial text if it was
        // never called.
        return totalTimeText.getText().toString();
    }

    /**
     * 切换播放状态
     */
    public void togglePlayback() {
        if (listener != null) {
            // The icon is switched before the listener is told, so the UI flips even if the
            // callback fails. Playing leads to paused and onPause, while paused leads to playing
            // and onPlay.
            if (state == STATE_PLAYING) {
                showPausedState();
                listener.onPause();
            } else if (state == STATE_PAUSED) {
                showPlayingState();
                listener.onPlay();
            } else {
                // This is reached only when state matches neither constant, and then nothing
                // changes.
                Log.e(LJVideo.TAG, "底栏播放按钮播放状态错误");
            }
        }
    }

    /**
     * 底栏监听
     */
    public interface BottomControllerListener {
        /**
         * 开始播放
         */
        void onPlay();

        /**
         * 改变进度
         */
        void onSeek(int progress);

        /**
         * 暂停
         */
        void onPause();

        /**
         * 切换清晰度
         */
        void onQualityClick();

        /**
         * 全屏切换
         */
        void onFullScreenClick();
    }

    /**
     * 更新全屏按钮图标
     */
    public void updateFullScreenIcon(int orientation) {
        // Any orientation other than portrait, including landscape or undefined, shows the shrink
        // icon.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏状态
            this.fullScreenImage.setImageDrawable(fullScreenDrawable);
        } else {
            // 全屏状态
            this.fullScreenImage.setImageDrawable(smallScreenDrawable);
        }
    }
}
