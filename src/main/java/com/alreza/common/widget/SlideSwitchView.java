package com.alreza.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * An on/off switch. Besides the usual checked-change listener, which also hears {@link #setChecked}, it has a
 * widget listener that hears only the user's own taps.
 */
public class SlideSwitchView extends Switch {
    private OnCheckedChangeListener widgetListener;

    public SlideSwitchView(Context context) {
        super(context);
    }

    public SlideSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeWidgetListener(OnCheckedChangeListener listener) {
        widgetListener = listener;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (widgetListener != null) {
            widgetListener.onCheckedChanged(this, isChecked());
        }
        return handled;
    }
}
