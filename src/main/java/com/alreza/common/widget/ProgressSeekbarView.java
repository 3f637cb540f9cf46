package com.alreza.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/** A bar to choose a value from 0 to its maximum by dragging. */
public class ProgressSeekbarView extends SeekBar {

    public ProgressSeekbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether the user may drag the bar. */
    public void setDraggingEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    public int getValue() {
        return getProgress();
    }
}
