/*
 * Displays the seek direction label and the target and total times during a horizontal drag.
 * Callers pass times already formatted, such as VideoHelper.formatTime output, and choose the
 * label with showForward or showBackward.
 */
package com.github.elvevik.lianjiavideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.elvevik.lianjiavideo.R;
import com.github.elvevik.lianjiavideo.utils.VideoHelper;

/**
 * 水平滑动时显示的快进、快退和时间
 */
public class SeekProgressView extends LinearLayout {
    private TextView directionText;
    private TextView currentTimeText;
    private TextView totalTimeText;

    public SeekProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated into this view with VideoHelper's context, so VideoHelper.init must have run
        // before this view is created.
        View.inflate(VideoHelper.getContext(), R.layout.layout_seek_progress, this);
        directionText = findViewById(R.id.text_seek_direction);
        currentTimeText = findViewById(R.id.text_seek_current);
        totalTimeText = findViewById(R.id.text_seek_total);
    }

    public void showForward() {
        directionText.setText(R.string.video_seek_forward);
    }

    public void showBackward() {
        directionText.setText(R.string.video_seek_backward);
    }

    public void setCurrentTime(String time) {
        currentTimeText.setText(time);
    }

    public void setTotalTime(String time) {
        totalTimeText.setText(time);
    }
}
