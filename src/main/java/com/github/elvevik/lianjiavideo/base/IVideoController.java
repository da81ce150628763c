/*
 * Couples playback with a host's lifecycle and gestures. ExampleActivity maps onResume, onPause
 * and onDestroy to start, stop and release, and restores a saved position through setSeekPosition.
 * VideoGestureHelper feeds taps and scrolls into onSingleTap through onScrollEnd.
 */
package com.github.elvevik.lianjiavideo.base;

import android.content.res.Configuration;

import com.github.elvevik.lianjiavideo.bean.VideoPlayInfo;

/**
 * 视频控制器：播放逻辑和手势事件
 */
public interface IVideoController {
    void setPlayInfo(VideoPlayInfo playInfo);

    void attachUi(IVideoUi videoUi);

    void start();

    void resume();

    void pause();

    void stop();

    void release();

    void seekToPercent(int percent);

    void scheduleAutoHide();

    void onConfigurationChanged(Configuration newConfig);

    void enableOrientationListener();

    void changeQuality(VideoPlayInfo.VideoQuality quality);

    long getCurrentPosition();

    void setSeekPosition(long positionValue);

    boolean onSingleTap();

    boolean onDoubleTap();

    // gesture: 1 水平滑动，2 竖直滑动
    void onScrollBegin(int gesture);

    void onScroll(float distanceX, float distanceY, int gesture);

    void onScrollEnd(int gesture);
}
