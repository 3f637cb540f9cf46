package com.alreza.main.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** Counts down seconds, showing those left; each second tells the listener how many are left (-1 once it ran out). */
public class CountdownView extends TextView {

    public interface CountdownListener {
        void onCountdownEnd(int time);
    }

    private CountdownListener listener;
    private int left;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            left--;
            setText(String.valueOf(Math.max(left, 0)));
            if (left >= 0) {
                postDelayed(this, 1000);
            }
            if (listener != null) {
                listener.onCountdownEnd(left);
            }
        }
    };

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void startCountdown(int seconds) {
        removeCallbacks(tick);
        left = seconds;
        setText(String.valueOf(seconds));
        postDelayed(tick, 1000);
    }

    public void setCountDownListener(CountdownListener listener) {
        this.listener = listener;
    }

    public void cancelAnimation() {
        removeCallbacks(tick);
    }
}
