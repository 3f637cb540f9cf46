package com.alreza.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/** The app's on/off switch. */
public class SlideSwitchView extends Switch {

    public SlideSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The same as {@link #setOnCheckedChangeListener}. */
    public void setOnCheckedChangeWidgetListener(OnCheckedChangeListener listener) {
        setOnCheckedChangeListener(listener);
    }
}
