package com.alreza.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alreza.common.R;

/** A small dialog with a spinner and a message, shown while a request runs. */
public class ProgressingDialog extends Dialog {

    private String message;
    private TextView messageView;

    public ProgressingDialog(Context context, String message) {
        super(context);
        this.message = message;
    }

    /** A dialog of the given theme, with no message. */
    public ProgressingDialog(int themeResId, Context context) {
        super(context, themeResId);
        this.message = "";
    }

    public ProgressingDialog(Context context) {
        this(context, "");
    }

    public ProgressingDialog(Context context, int messageResId) {
        this(context, context.getString(messageResId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_dialog_progressing);
        messageView = findViewById(R.id.tv_message);
        setMessage(message);
    }

    public void setMessage(String message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
            messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        }
    }
}
