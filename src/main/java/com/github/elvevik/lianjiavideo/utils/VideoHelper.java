/*
 * Keeps the application context in a static field for the library's views, and offers helpers to
 * format times and read the screen width.
 */
package com.github.elvevik.lianjiavideo.utils;

import android.app.Activity;
import android.content.Context;

import java.util.Locale;

/**
 * 视频工具类
 */
public class VideoHelper {
    private static Context context;

    /**
     * 宿主在创建视频界面之前调用一次
     */
    public static void init(Context appContext) {
        // Stores the application context even when given an Activity, so the static field never
        // holds the Activity itself.
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    // 毫秒转为 分:秒，例如 125000 为 "2:05"
    public static String formatTime(long ms) {
        // Integer division drops the milliseconds, and minutes are not wrapped into hours: 1999
        // gives "0:01" and 3600000 gives "60:00".
        long seconds = ms / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }
}
