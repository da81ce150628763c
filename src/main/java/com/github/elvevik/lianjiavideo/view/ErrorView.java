/*
 * Shows a message with one of two button pairs and reports which button was pressed. showError
 * picks the pair from the code. All four buttons share this view as their click listener, and
 * onClick maps the clicked view to one listener method; with no listener set, clicks are dropped.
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
 * 错误界面：code 1 为移动网络提示（继续、取消），其他为错误（重试、返回）
 */
public class ErrorView extends LinearLayout implements View.OnClickListener {
    private OnErrViewListener listener;
    private TextView msgText;
    private View retryButton;
    private View backButton;
    private View confirmButton;
    private View cancelButton;

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates into this view itself, then looks up the message and the four buttons in that
        // layout.
        View.inflate(VideoHelper.getContext(), R.layout.layout_error_view, this);
        msgText = findViewById(R.id.text_err_msg);
        retryButton = findViewById(R.id.text_retry);
        backButton = findViewById(R.id.text_err_back);
        confirmButton = findViewById(R.id.text_confirm);
        cancelButton = findViewById(R.id.text_cancel);
        retryButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public void showError(int code, String msg) {
        msgText.setText(msg);
        // Only code 1 shows confirm and cancel. Any other code, such as the 2 that player errors
        // use in the tests, shows retry and back. Exactly one pair is visible after every call.
        int tipVisibility = code == 1 ? VISIBLE : GONE;
        confirmButton.setVisibility(tipVisibility);
        cancelButton.setVisibility(tipVisibility);
        int errorVisibility = code == 1 ? GONE : VISIBLE;
        retryButton.setVisibility(errorVisibility);
        backButton.setVisibility(errorVisibility);
    }

    public void setErrViewListener(OnErrViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v == retryButton) {
            listener.onRetry();
        } else if (v == backButton) {
            listener.onBack();
        } else if (v == confirmButton) {
            listener.onConfirm();
        } else {
            listener.onCancel();
        }
    }

    public interface OnErrViewListener {
        void onBack();

        void onRetry();

        void onConfirm();

        void onCancel();
    }
}
