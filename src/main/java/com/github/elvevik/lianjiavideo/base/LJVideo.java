/*
 * Holds the single log tag that VideoLog passes to android.util.Log.
 */
package com.github.elvevik.lianjiavideo.base;

/**
 * 视频库公共常量
 */
public class LJVideo {
    public static final String TAG = "LJVideo"; // 日志标签
}
