/*
 * Creates the library's only IVideo implementation for an Activity, so callers can hold the
 * interface type alone.
 */
package com.github.elvevik.lianjiavideo.base;

import android.app.Activity;

import com.github.elvevik.lianjiavideo.ali.IVideo;
import com.github.elvevik.lianjiavideo.ali.VideoPlayerWrapper;

/**
 * 创建播放器
 */
public class VideoFactory {
    public static IVideo createVideo(Activity activity) {
        return new VideoPlayerWrapper(activity);
    }
}
