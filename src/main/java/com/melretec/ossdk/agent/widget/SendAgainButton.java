/*
 * A button that requests a verification code and then counts down 60 seconds before it can be used
 * again. A click asks CountDownListener whether a request is allowed. If it is, the button reports
 * the request and sends a tick message. The handler lowers the counter once per second and, at the
 * end, restores the label and notifies the listener. finishCountDown ends the countdown at once.
 */
package com.melretec.ossdk.agent.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.melretec.ossdk.agent.util.ResourceLib;

public class SendAgainButton extends AppCompatButton {
    private boolean isCounting;
    /**
     * Counts from 60; it is reset to 60 when the countdown ends.
     */
    private int secondsLeft;
    private CountDownListener countDownListener;

    public SendAgainButton(Context context) {
        this(context, null);
    }

    public SendAgainButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SendAgainButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        isCounting = false;
        // Initial state: not counting, with 60 seconds on the counter.
        secondsLeft = 60;

        initView();
    }

    private void initView() {
        setText(ResourceLib.getStringId("fyos_send_verification_code"));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener, or when the listener refuses, onRequestBlocked is called (if a
                // listener exists) and no countdown starts.
                if (countDownListener != null && countDownListener.canRequestCode()) {
                    setText(secondsLeft + " " + getResources().getString(ResourceLib.getStringId("fyos_seconds")));
                    // A click during a countdown refreshes the label but does not send another
                    // request.
                    if (!isCounting) {
                        isCounting = true;
                        if (countDownListener != null) {
                            countDownListener.onRequestCode();
                        }
                        // The first tick is handled right away, so the label shows 60 only briefly
                        // before it reads 59.
                        timerHandler.sendEmptyMessage(1);
                    }
                } else {
                    if (countDownListener != null) {
                        countDownListener.onRequestBlocked();
                    }
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Counts down while more than one second is left; the tick that finds 1 or less
                // ends the countdown instead of showing 0.
                if (secondsLeft > 1) {
                    secondsLeft--;
                    SendAgainButton.this.setText(secondsLeft + " " + getResources().getString(ResourceLib.getStringId("fyos_seconds")));
                    this.sendEmptyMessageDelayed(1, 1000);
                } else {
                    // Restores the label, resets the counter and clears the counting flag before
                    // the listener is told, so the listener can start a new request.
                    SendAgainButton.this.setText(getResources().getString(ResourceLib.getStringId("fyos_send_verification_code_again")));
                    secondsLeft = 60;
                    isCounting = false;

                    if (countDownListener != null) {
                        countDownListener.onCountDownFinish();
                    }
                }
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        // Drops any pending tick so that the handler does not update a view that is no longer
        // attached.
        timerHandler.removeMessages(1);
        super.onDetachedFromWindow();
    }

    /**
     * Calling this from outside replaces the countdown click handler installed by initView.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
    }

    public void finishCountDown() {
        // A counter of 0 makes the next tick take the finishing branch, which restores the label
        // and resets the counter to 60.
        secondsLeft = 0;
        timerHandler.removeMessages(1);
        timerHandler.sendEmptyMessage(1);
    }

    public void setCountDownListener(CountDownListener listener) {
        this.countDownListener = listener;
    }

    public interface CountDownListener {
        boolean canRequestCode();

        void onRequestCode();

        void onRequestBlocked();

        void onCountDownFinish();
    }

}
