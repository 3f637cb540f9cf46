/*
 * An EditText whose right compound drawable acts as a clear button, shown only while the field has
 * focus and holds text. Focus changes and text changes both call setClearIconVisible. A tap
 * released over the icon empties the text and notifies the OnClearClickListener.
 */
package com.alreza.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.alreza.common.R;

/**
 * 自带清空按钮的输入框
 */
public class ClearEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {

    private Drawable clearIcon;
    private OnClearClickListener clearListener;
    private boolean hasFocus;

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initClearIcon();
    }

    private void initClearIcon() {
        // A right drawable set in XML is reused as the icon; otherwise a default resource is used.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.drawable.common_icon_clear);
        }
        // setCompoundDrawables uses the bounds as given, so they must be set here; they are two
        // thirds of the intrinsic size.
        clearIcon.setBounds(0, 0, (int) (clearIcon.getIntrinsicWidth() / 1.5), (int) (clearIcon.getIntrinsicHeight() / 1.5));
        setClearIconVisible(false);
        // The view is its own focus listener, so setting another focus listener would stop the
        // icon from hiding on blur.
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // The icon area runs from the start of the total right padding, which includes the
                // drawable, to the inner padding edge; the check only runs while the icon is
                // shown.
                boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
                        && (event.getX() < ((getWidth() - getPaddingRight())));
                if (touchable) {
                    this.setText("");
                    if (clearListener != null) {
                        clearListener.onClearClick();
                    }
                }
            }
        }
        // The event still reaches EditText, so normal cursor and focus handling continue after a
        // clear.
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFocus = hasFocus;
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (hasFocus) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void setOnClearClick(OnClearClickListener listener) {
        this.clearListener = listener;
    }

    public interface OnClearClickListener {
        public void onClearClick();
    }
}
