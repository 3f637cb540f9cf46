package com.alreza.common.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alreza.common.R;

import java.util.List;

/** A popup at the bottom of the screen to pick one of a list of options (a wheel), with a title, cancel and OK. */
public class OptionsPickerPopup extends PopupWindow {

    public interface OnOptionsSelectListener {
        /** The chosen positions of the wheels; this popup has one, the others are 0. */
        void onOptionsSelect(int position1, int position2, int position3);
    }

    private final NumberPicker picker;
    private OnOptionsSelectListener listener;

    public OptionsPickerPopup(Context context, String title) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_options_picker, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = getContentView();
        ((TextView) view.findViewById(R.id.tv_picker_title)).setText(title);
        picker = view.findViewById(R.id.np_options);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        view.findViewById(R.id.tv_picker_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.tv_picker_ok).setOnClickListener(v -> {
            if (listener != null) {
                listener.onOptionsSelect(picker.getValue(), 0, 0);
            }
            dismiss();
        });
    }

    public void setOptions(List<String> options) {
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(Math.max(0, options.size() - 1));
        picker.setDisplayedValues(options.toArray(new String[0]));
        picker.setWrapSelectorWheel(false);
    }

    /** Selects the option at position1 (a position outside the list leaves the selection); the popup has no second wheel. */
    public void setSelectOptions(int position1, int position2) {
        if (position1 >= picker.getMinValue() && position1 <= picker.getMaxValue()) {
            picker.setValue(position1);
        }
    }

    public void setOnOptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }
}
