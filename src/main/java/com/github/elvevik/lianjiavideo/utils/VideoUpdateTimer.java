/*
 * Runs a repeating task on the main thread through one Handler, which also carries one-shot
 * delayed tasks. start schedules the first run one period later. pause cancels it, and resume
 * restarts only after a pause. release clears every pending run, one-shot tasks included.
 */
package com.github.elvevik.lianjiavideo.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程定时器：每 period 毫秒执行一次任务，另可延时执行单次任务
 */
public class VideoUpdateTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick;
    private final int period;
    private boolean paused;

    public VideoUpdateTimer(final Runnable task, int periodMs) {
        period = periodMs;
        tick = new Runnable() {
            @Override
            public void run() {
                task.run();
                // Reposting after the task finishes measures each period from the end of the
                // previous run, so a slow task stretches the interval.
                handler.postDelayed(this, period);
            }
        };
    }

    public void start() {
        paused = false;
        // Removing first keeps repeated start calls from stacking extra ticks.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, period);
    }

    public void pause() {
        paused = true;
        handler.removeCallbacks(tick);
    }

    // 只有暂停过才重新开始
    public void resume() {
        if (paused) {
            start();
        }
    }

    public void release() {
        // Clearing the flag makes a later resume do nothing; only start brings the timer back.
        paused = false;
        handler.removeCallbacksAndMessages(null);
    }

    // 同一个任务再次提交时替换尚未执行的那个
    public void postDelayed(Runnable task, long delayMs) {
        // Matching is by Runnable instance, so callers must pass the same object to replace a
        // pending task.
        handler.removeCallbacks(task);
        handler.postDelayed(task, delayMs);
    }
}
