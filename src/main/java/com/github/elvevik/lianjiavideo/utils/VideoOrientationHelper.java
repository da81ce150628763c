/*
 * Flips the Activity's requested orientation on demand and relays the orientation value of each
 * configuration change the host forwards to one listener.
 */
package com.github.elvevik.lianjiavideo.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/**
 * 横竖屏切换
 */
public class VideoOrientationHelper {
    private Activity activity;
    private OnOrientationChangeListener listener;

    public VideoOrientationHelper(Activity activity) {
        this.activity = activity;
    }

    public void setOnOrientationChangeListener(OnOrientationChangeListener listener) {
        this.listener = listener;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Requires a listener: setOnOrientationChangeListener must come first, and this must not
        // run after release.
        listener.onOrientationChange(newConfig.orientation);
    }

    // 竖屏转为横屏，横屏转为竖屏
    public void enable() {
        // Anything other than landscape, including square or undefined, requests landscape; the
        // request holds the orientation until another request changes it.
        boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public void release() {
        activity = null;
        listener = null;
    }

    public interface OnOrientationChangeListener {
        void onOrientationChange(int orientation);
    }
}
