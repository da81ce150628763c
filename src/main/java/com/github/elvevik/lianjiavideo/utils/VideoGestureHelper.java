/*
 * Turns GestureDetector callbacks into controller calls. Taps pass straight through, and each drag
 * is locked to one direction from its first scroll until onUp ends it. setController must be
 * called before the detector sees any touch.
 */
package com.github.elvevik.lianjiavideo.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.github.elvevik.lianjiavideo.base.IVideoController;

/**
 * 手势识别：单击、双击、水平滑动(1)和竖直滑动(2)
 */
public class VideoGestureHelper extends GestureDetector.SimpleOnGestureListener {
    private IVideoController controller;
    private int gesture; // 0 表示本次触摸还没有滑动

    public void setController(IVideoController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true claims the touch, so the detector goes on to receive the moves and ups
        // that make up scrolls and taps.
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return controller.onSingleTap();
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return controller.onDoubleTap();
    }

    // 本次触摸的第一次滑动决定手势方向
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (gesture == 0) {
            // Ties count as vertical, so a first step of (5, -5) picks 2; later steps keep that
            // value even when they are mostly horizontal.
            gesture = Math.abs(distanceX) > Math.abs(distanceY) ? 1 : 2;
            controller.onScrollBegin(gesture);
        }
        controller.onScroll(distanceX, distanceY, gesture);
        return true;
    }

    // 手指抬起
    public void onUp() {
        if (gesture != 0) {
            controller.onScrollEnd(gesture);
            gesture = 0;
        }
    }
}
