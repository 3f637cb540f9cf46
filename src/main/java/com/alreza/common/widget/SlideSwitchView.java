package com.alreza.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

/** An on/off switch that slides. */
public class SlideSwitchView extends Switch {

    public SlideSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Told each time the switch changes, by the user or by setChecked. */
    public void setOnCheckedChangeWidgetListener(CompoundButton.OnCheckedChangeListener listener) {
        setOnCheckedChangeListener(listener);
    }
}
