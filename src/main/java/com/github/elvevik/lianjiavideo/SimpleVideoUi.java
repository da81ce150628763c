/*
 * Builds the player view from video_root_view, sizes the surface for portrait, and shows or hides
 * its overlays for each playback state the controller reports. Every show method sets the loading
 * view, center play button, replay button and error view to match one state. Touches go through a
 * GestureDetector backed by VideoGestureHelper, while buttons and panels call controller methods
 * directly. Whether the controls are visible is judged from the top bar alone, and the quality
 * panel temporarily hides the bars. setController must run before any button is clicked, since
 * those handlers use controller unguarded; after detach, touches are ignored.
 */
package com.github.elvevik.lianjiavideo;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.github.elvevik.lianjiavideo.base.IVideoController;
import com.github.elvevik.lianjiavideo.base.IVideoUi;
import com.github.elvevik.lianjiavideo.bean.VideoPlayInfo;
import com.github.elvevik.lianjiavideo.utils.VideoGestureHelper;
import com.github.elvevik.lianjiavideo.utils.VideoHelper;
import com.github.elvevik.lianjiavideo.view.BottomControllerView;
import com.github.elvevik.lianjiavideo.view.ChangeQualityView;
import com.github.elvevik.lianjiavideo.view.ErrorView;
import com.github.elvevik.lianjiavideo.view.SeekProgressView;
import com.github.elvevik.lianjiavideo.view.TopControllerView;

/**
 *视频UI显示
 */
public class SimpleVideoUi implements IVideoUi {
    private Activity activity;

    private View rootView; // 整个视频View
    private SurfaceView surfaceView;
    private TopControllerView topController; // 标题栏
    private BottomControllerView bottomController; // 底部控制栏
    private View loadingView;
    private View playCenterButton;
    private View replayButton;
    private SeekProgressView seekProgressView;

    private IVideoController controller;
    private OnBackClickListener backClickListener;

    /**
     * Portrait surface height computed once at construction and restored whenever the device
     * returns to portrait.
     */
    private int surfaceHeight; // 原始view高度
    private ErrorView errorView;

    private VideoGestureHelper gestureHelper;
    private GestureDetector gestureDetector; // onTouchEvent
    private ChangeQualityView qualityView;
    /**
     * Records that opening the quality panel hid the bars, so closing the panel can show them
     * again.
     */
    private boolean controlsShownBeforeQuality;

    public SimpleVideoUi(Activity activity) {
        this.activity = activity;
        // Inflated without a parent; the caller must add getRootView to its own layout.
        rootView = LayoutInflater.from(VideoHelper.getContext()).inflate(R.layout.video_root_view, null);
        findViews();
        bindListeners();

        setupSurfaceHeight();
    }

    private void setupSurfaceHeight() {
        ViewGroup.LayoutParams svParams = surfaceView.getLayoutParams();
        // The surface height is three quarters of the screen width, so a 1080-wide screen gives
        // 810.
        surfaceHeight = (int) (VideoHelper.getScreenWidth(activity) * 0.75);
        svParams.height = surfaceHeight;
        surfaceView.setLayoutParams(svParams);
    }

    private void findViews() {
        surfaceView = rootView.findViewById(R.id.surfaceView);
        topController = rootView.findViewById(R.id.view_top);
        bottomController = rootView.findViewById(R.id.view_bottom);
        loadingView = rootView.findViewById(R.id.view_loading);
        playCenterButton = rootView.findViewById(R.id.image_play_center);
        replayButton = rootView.findViewById(R.id.text_replay);
        seekProgressView = rootView.findViewById(R.id.view_seek_progress);
        errorView = rootView.findViewById(R.id.view_err);
        qualityView = rootView.findViewById(R.id.view_change_quality);
    }

    private void bindListeners() {
        gestureHelper = new VideoGestureHelper();
        gestureDetector = new GestureDetector(VideoHelper.getContext(), gestureHelper);

        // A clickable view claims the touch stream from ACTION_DOWN, so later move and up events
        // keep arriving even though this listener may return false.
        rootView.setClickable(true); // click consume onTouch 事件
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;

                // With no controller, either before setController or after detach, touches are not
                // consumed and no gestures are detected.
                if (controller != null) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Up is forwarded separately because GestureDetector's listener interface
                        // has no callback for a finger lifting after a scroll.
                        gestureHelper.onUp(); // 手势抬起事件
                    }

                    result = gestureDetector.onTouchEvent(event);
                }

                return result;
            }
        }); // 触摸事件

        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replay calls resume, which plays from the completed state.
                controller.resume();
            }
        }); // 点击重放

        playCenterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.resume();
            }
        }); // 中央播放

        // 顶部返回事件
        topController.setListener(new TopControllerView.OnBackListener() {
            @Override
            public void onBack() {
                if (backClickListener != null) {
                    backClickListener.onBackClick();
                }
            }
        });

        // 底部按钮事件
        bottomController.setListener(new BottomControllerView.BottomControllerListener() {
            @Override
            public void onPlay() {
                controller.resume();
            }

            @Override
            public void onPause() {
                controller.pause();
            }

            @Override
            public void onQualityClick() {
                // The quality button toggles the panel, and the open and close helpers manage bar
                // visibility around it.
                if (qualityView.isShowing()) {
                    hideQualityPanel();
                } else {
                    showQualityPanel();
                }
            }

            @Override
            public void onSeek(int progress) {
                // The bottom bar reports a percent, which the controller converts into
                // milliseconds.
                controller.seekToPercent(progress);
            }

            @Override
            public void onFullScreenClick() {
                // Only enables orientation listening; the layout changes later in
                // onOrientationChanged.
                controller.enableOrientationListener();
            }
        });

        // 错误界面点击事件
        errorView.setErrViewListener(new ErrorView.OnErrViewListener() {
            @Override
            public void onBack() {
                if (backClickListener != null) {
                    backClickListener.onBackClick();
                }
            }

            @Override
            public void onRetry() {
                controller.resume();
            }

            @Override
            public void onConfirm() {
                // FIXME: 外面显示Dialog
                controller.resume();
            }

            @Override
            public void onCancel() {
                // FIXME: 外面显示Dialog
                if (backClickListener != null) {
                    backClickListener.onBackClick();
                }
            }
        });

        // 清晰度切换
        qualityView.setChangeQualityClickListener(new ChangeQualityView.OnChangeQualityClickListener() {
            @Override
            public void onQualityClick(View view, VideoPlayInfo.VideoQuality quality) {
                // Closes the panel with qualityView.hide directly after asking the controller to
                // switch quality.
                controller.changeQuality(quality);
                qualityView.hide();
            }
        });
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    @Override
    public void showError(int code, String msg) {
        errorView.setVisibility(View.VISIBLE);
        // The error view is made visible before its content is filled in.
        errorView.showError(code, msg);
    }

    // 设置控制器
    @Override
    public void setController(IVideoController controller) {
        this.controller = controller;
        // The gesture helper receives the same controller, so scroll and tap gestures reach it.
        gestureHelper.setController(this.controller); // 手势帮助类
    }

    // 从父布局中移除
    @Override
    public void detach() {
        // Removes the view from its parent if it has one. Clearing controller then makes the touch
        // listener ignore input.
        ViewParent parent = rootView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(rootView);
        }

        controller = null;
    }

    // 设置标清、高清或超清状态
    @Override
    public void setQuality(VideoPlayInfo.VideoQuality quality) {
        // Keeps the bottom bar label and the panel selection in step.
        bottomController.setQuality(quality);
        qualityView.setQuality(quality);
    }


    @Override
    public void setSeekProgress(int progress) {
        // Receives percents from the controller's drag code, and showComplete writes 100 through
        // the same bar.
        bottomController.setProgress(progress);
    }

    @Override
    public void setBufferProgress(int progress) {
        bottomController.setSecondaryProgress(progress);
    }

    @Override
    public void setCurrentTime(String time) {
        bottomController.setCurrentTime(time);
    }

    // 拖动滚动条结果
    @Override
    public void showSeekProgress(String time, boolean forward) {
        // The controller passes forward when distanceX is negative, which is a rightward drag.
        if (forward) {
            seekProgressView.showForward();
        } else {
            seekProgressView.showBackward();
        }
        seekProgressView.setCurrentTime(time);
    }

    @Override
    public void setTotalTime(String total) {
        bottomController.setTotalTime(total);
    }

    // 准备播放开头时
    @Override
    public void showPreparing() {
        // Preparing also shows both bars and the pause icon, so the user can act while loading.
        loadingView.setVisibility(View.VISIBLE);
        topController.setVisibility(View.VISIBLE); // 清晰度在底部
        bottomController.setVisibility(View.VISIBLE);
        bottomController.showPlayingState(); // 显示暂停按钮

        playCenterButton.setVisibility(View.GONE);
        replayButton.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    // 开始播放，或播放加载完成时
    @Override
    public void showPlaying() {
        loadingView.setVisibility(View.GONE);
        bottomController.showPlayingState();

        playCenterButton.setVisibility(View.GONE);
        replayButton.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    // 播放加载，准备播放时显示
    @Override
    public void showLoading() {
        // Loading keeps the bottom bar in its playing state, because it is also used mid-playback
        // after seeks.
        loadingView.setVisibility(View.VISIBLE);

        playCenterButton.setVisibility(View.GONE);
        bottomController.showPlayingState();
        replayButton.setVisibility(View.GONE);
        playCenterButton.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    // 暂停时
    @Override
    public void showPaused() {
        replayButton.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        bottomController.showPausedState();
        // Only the paused state shows the center play button.
        playCenterButton.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    // 播放完成
    @Override
    public void showComplete() {
        replayButton.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        topController.setVisibility(View.VISIBLE);
        bottomController.setVisibility(View.VISIBLE);

        bottomController.showPausedState();
        playCenterButton.setVisibility(View.GONE);
        // 修改 seekbar 和时间
        bottomController.setProgress(100);
        // The current time text is copied from the total time text, so both read the same at the
        // end.
        bottomController.setCurrentTime(bottomController.getTotalTime());
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void showSeeking() {
        playCenterButton.setVisibility(View.GONE);
        replayButton.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        seekProgressView.setVisibility(View.VISIBLE);
        // The seek overlay takes its total from the text already shown in the bottom bar.
        seekProgressView.setTotalTime(bottomController.getTotalTime());
    }

    @Override
    public void hideSeekProgress() {
        seekProgressView.setVisibility(View.GONE);
    }

    @Override
    public void setTitle(String title) {
        topController.setTitle(title);
    }

    @Override
    public void hideControls() {
        topController.setVisibility(View.GONE);
        bottomController.setVisibility(View.GONE);
    }

    @Override
    public void togglePlayback() {
        bottomController.togglePlayback();
    }

    @Override
    public void toggleControls() {
        // Showing the bars schedules auto-hide, but hiding them does not cancel a pending hide
        // task.
        int vis;
        if (isControlsVisible()) {
            vis = View.GONE;
        } else {
            vis = View.VISIBLE;
            controller.scheduleAutoHide();
        }

        topController.setVisibility(vis);
        bottomController.setVisibility(vis);
    }

    @Override
    public void setOnBackClickListener(OnBackClickListener l) {
        backClickListener = l;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        bottomController.updateFullScreenIcon(orientation);

        ViewGroup.LayoutParams svParams = surfaceView.getLayoutParams();
        // Landscape fills the parent, and portrait restores the stored height and closes the
        // quality panel. Any other value changes only the full-screen icon.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 设置控制器为横屏模式
            bottomController.showQualityText();
            svParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            svParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT){
            closeQualityPanel();
            bottomController.hideQualityText();
            svParams.height = surfaceHeight;
            svParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    

    @Override
    public boolean closeQualityPanel() {
        // Returns whether the panel was open, so onSingleTap knows whether the tap was used up.
        boolean isShown = qualityView.isShowing();
        if (isShown) {
            hideQualityPanel();
            qualityView.hide();
        }

        return isShown;
    }

    private void hideQualityPanel() {
        // Restores the bars only if opening the panel hid them, and clears the flag so this
        // happens once.
        if (controlsShownBeforeQuality) {
            controlsShownBeforeQuality = false;
            toggleControls();
        }
        qualityView.hide();
    }

    private void showQualityPanel() {
        // isShown is true only if the view and all of its ancestors are visible. The bars are
        // hidden only when both are showing, and that fact is recorded for hideQualityPanel.
        if (topController.isShown() && bottomController.isShown()) {
            controlsShownBeforeQuality = true;
            toggleControls();
        }

        qualityView.show();
    }
    // 先隐藏再显示 surfaceView
    @Override
    public void refreshSurface() {
        // Hiding and then showing within one call makes the surface go through a visibility
        // change.
        surfaceView.setVisibility(View.GONE);
        surfaceView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isControlsVisible() {
        // Only the top bar is checked; hideControls and toggleControls always change both bars
        // together.
        return topController.getVisibility() == View.VISIBLE;
    }
}
