/*
 * Describes the screen a controller drives: the root view the host adds to its layout, the
 * SurfaceView the player renders into, and one show or set call for each playback state, time text
 * and progress value. setController links the screen back to its controller, and detach ends that
 * link; after the example host's destroy, which calls detach, its root view has no parent.
 */
package com.github.elvevik.lianjiavideo.base;

import android.view.SurfaceView;
import android.view.View;

import com.github.elvevik.lianjiavideo.bean.VideoPlayInfo;

/**
 * 视频界面
 */
public interface IVideoUi {
    View getRootView();

    SurfaceView getSurfaceView();

    void showError(int code, String msg);

    void setController(IVideoController controller);

    void detach();

    void setQuality(VideoPlayInfo.VideoQuality quality);

    void setSeekProgress(int progress);

    void setBufferProgress(int progress);

    void setCurrentTime(String time);

    void showSeekProgress(String time, boolean forward);

    void setTotalTime(String total);

    void showPreparing();

    void showPlaying();

    void showLoading();

    void showPaused();

    void showComplete();

    void showSeeking();

    void hideSeekProgress();

    void setTitle(String title);

    void hideControls();

    void togglePlayback();

    void toggleControls();

    void setOnBackClickListener(OnBackClickListener l);

    void onOrientationChanged(int orientation);

    boolean closeQualityPanel();

    void refreshSurface();

    boolean isControlsVisible();

    /**
     * 返回按钮点击，由宿主处理
     */
    interface OnBackClickListener {
        void onBackClick();
    }
}
