package com.alreza.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;

/** An on/off switch: a tap flips it and tells its listener. */
public class SlideSwitchView extends CompoundButton {

    public SlideSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        showState();
    }

    /** The same listener as {@link #setOnCheckedChangeListener}. */
    public void setOnCheckedChangeWidgetListener(OnCheckedChangeListener listener) {
        setOnCheckedChangeListener(listener);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        showState();
    }

    private void showState() {
        setText(isChecked() ? "ON" : "OFF");
        setBackgroundColor(isChecked() ? Color.rgb(0x4D, 0x8A, 0xCF) : Color.GRAY);
    }
}
