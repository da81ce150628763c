/*
 * Shows the title and a back button. Back clicks go to one listener, which is read at click time
 * and skipped when none is set.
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
 * 标题栏：返回按钮和标题
 */
public class TopControllerView extends LinearLayout {
    private OnBackListener listener;
    private TextView titleText;

    public TopControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Uses VideoHelper's context, so init must run first; in ExampleActivityTest a click on
        // text_back finishes the host.
        View.inflate(VideoHelper.getContext(), R.layout.layout_controller_top, this);
        titleText = findViewById(R.id.text_title);
        findViewById(R.id.text_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBack();
                }
            }
        });
    }

    public void setListener(OnBackListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public interface OnBackListener {
        void onBack();
    }
}
