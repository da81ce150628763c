/*
 * Wraps a video player behind play, pause, seek, quality switch and release, with queries for
 * time, progress and state. Results come back as events on a single VideoCallBack, not as return
 * values. A caller sets the callback, the display and the VideoPlayInfo, then calls play.
 * VideoFactory supplies the implementation, and VideoPlayerWrapperTest checks the contract through
 * a recording proxy callback.
 */
package com.github.elvevik.lianjiavideo.ali;

import com.github.elvevik.lianjiavideo.base.IVideoUi;
import com.github.elvevik.lianjiavideo.bean.VideoPlayInfo;

/**
 * 播放器
 */
public interface IVideo {
    void setCallBack(VideoCallBack callBack);

    void setDisplay(IVideoUi ui);

    void setVideoInfo(VideoPlayInfo info);

    void play();

    void pause();

    void release();

    void seek(long target);

    void setSeek(long target);

    void changeQuality(VideoPlayInfo.VideoQuality quality);

    int getCurrentProgress();

    long getCurrentTime();

    long getDuration();

    boolean isPlaying();

    boolean isError();

    boolean isComplete();

    /**
     * 播放状态回调
     */
    interface VideoCallBack {
        /**
         * 什么都不做的回调，setCallBack 之前和 release 之后使用
         */
        VideoCallBack EMPTY = new VideoCallBack() {
            @Override
            public void onPreparing() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onPaused() {
            }

            @Override
            public void onRefreshDisplay() {
            }

            @Override
            public void onLoadingEnd() {
            }

            @Override
            public void onLoadingStart() {
            }

            @Override
            public void onPrepared() {
            }

            @Override
            public void onCompletion() {
            }

            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onVideoSizeChanged(int width, int height) {
            }

            @Override
            public void onBufferProgress(int progress) {
            }

            @Override
            public void onProgressUpdate(int percent) {
            }

            @Override
            public void onQualityChanged(VideoPlayInfo.VideoQuality quality) {
            }
        };

        /**
         * Every method must be implemented; EMPTY above lets a holder keep a non-null field and
         * call these without null checks.
         */
        void onPreparing();

        void onStarted();

        void onPaused();

        void onRefreshDisplay();

        void onLoadingEnd();

        void onLoadingStart();

        // 第一帧画面出现时
        void onPrepared();

        void onCompletion();

        /**
         * ErrorView treats code 1 as the mobile-network prompt and any other code as an error;
         * VideoPlayerWrapperTest expects code 2 for player errors.
         */
        void onError(int code, String msg);

        void onVideoSizeChanged(int width, int height);

        // 缓冲百分比
        void onBufferProgress(int progress);

        // 加载百分比
        void onProgressUpdate(int percent);

        void onQualityChanged(VideoPlayInfo.VideoQuality quality);
    }
}
