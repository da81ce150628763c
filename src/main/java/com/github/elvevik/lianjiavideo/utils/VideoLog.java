/*
 * Formats a debug message with String.format in the default locale and logs it under LJVideo.TAG.
 */
package com.github.elvevik.lianjiavideo.utils;

import android.util.Log;

import com.github.elvevik.lianjiavideo.base.LJVideo;

/**
 * 日志
 */
public class VideoLog {
    public static void debug(String format, Object... args) {
        Log.d(LJVideo.TAG, String.format(format, args));
    }
}
