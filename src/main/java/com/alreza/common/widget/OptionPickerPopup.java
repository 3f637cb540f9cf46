package com.alreza.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alreza.common.R;

import java.util.List;

/** A popup at the bottom with a title, a wheel of options and a confirm button. */
public class OptionPickerPopup extends PopupWindow {

    public interface OnOptionSelectedListener {
        /** The index of the option chosen (the other two are for pickers of more wheels: 0). */
        void onOptionSelected(int option1, int option2, int option3);
    }

    private final NumberPicker picker;
    private OnOptionSelectedListener listener;

    public OptionPickerPopup(Context context, String title) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        picker = new NumberPicker(context);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        TextView confirm = new TextView(context);
        confirm.setId(R.id.tv_confirm);
        confirm.setText(R.string.ctrl_ok);
        confirm.setGravity(Gravity.CENTER);
        confirm.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onOptionSelected(picker.getValue(), 0, 0);
            }
        });
        content.addView(titleView);
        content.addView(picker);
        content.addView(confirm);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void setOptions(List<String> options) {
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(Math.max(0, options.size() - 1));
        picker.setDisplayedValues(options.toArray(new String[0]));
    }

    public void setSelectedIndex(int index) {
        picker.setValue(index);
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }
}
