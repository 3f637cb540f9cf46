package com.alreza.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.alreza.common.R;

/** Builds the app's two-button dialog: a title, a message and a positive and a negative button. */
public class DialogBuilder {

    /** Told of the button pressed; onConfirm and onCancel are the other names of the two. */
    public interface DialogClickListener {
        default void onPositiveClick(DialogBuilder builder) {
            onConfirm(builder);
        }

        default void onNegativeClick(DialogBuilder builder) {
            onCancel(builder);
        }

        default void onConfirm(DialogBuilder builder) {
        }

        default void onCancel(DialogBuilder builder) {
        }
    }

    private final Context context;
    private Dialog dialog;
    private String title;
    private CharSequence message;
    private String positiveText;
    private String negativeText;
    private int positiveTextColor;
    private int negativeTextColor;
    private boolean cancelable = true;
    private int contentGravity = -1;
    private DialogClickListener listener;

    public DialogBuilder(Context context) {
        this.context = context;
        // Callers that set no button texts get the usual two buttons.
        this.positiveText = context.getString(R.string.ctrl_ok);
        this.negativeText = context.getString(R.string.ctrl_cancel);
    }

    public DialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public DialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public DialogBuilder setPositiveText(String text) {
        this.positiveText = text;
        return this;
    }

    public DialogBuilder setNegativeText(String text) {
        this.negativeText = text;
        return this;
    }

    /** A colour resource for the positive button's text. */
    public DialogBuilder setPositiveTextColor(int colorRes) {
        this.positiveTextColor = colorRes;
        return this;
    }

    public DialogBuilder setNegativeTextColor(int colorRes) {
        this.negativeTextColor = colorRes;
        return this;
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public DialogBuilder setOnDialogClickListener(DialogClickListener listener) {
        this.listener = listener;
        return this;
    }

    public DialogBuilder setListener(DialogClickListener listener) {
        return setOnDialogClickListener(listener);
    }

    public DialogBuilder setClickListener(DialogClickListener listener) {
        return setOnDialogClickListener(listener);
    }

    public DialogBuilder setPositiveButton(String text) {
        return setPositiveText(text);
    }

    public DialogBuilder setNegativeButton(String text) {
        return setNegativeText(text);
    }

    /** Fills the created dialog's views again (see {@link #setupViews()}). */
    public void prepare() {
        setupViews();
    }

    public void setContentGravity(int gravity) {
        this.contentGravity = gravity;
    }

    public Dialog create() {
        if (positiveText == null && negativeText == null) {
            positiveText = context.getString(R.string.ctrl_ok);
            negativeText = context.getString(R.string.ctrl_cancel);
        }
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.common_dialog_builder);
        dialog.setCancelable(cancelable);
        setupViews();
        return dialog;
    }

    /** Fills the dialog's views from what was set; call again after a change made past create(). */
    public void setupViews() {
        TextView titleView = dialog.findViewById(R.id.tv_dialog_title);
        TextView messageView = dialog.findViewById(R.id.tv_dialog_message);
        TextView positiveView = dialog.findViewById(R.id.tv_dialog_positive);
        TextView negativeView = dialog.findViewById(R.id.tv_dialog_negative);

        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        messageView.setText(message);
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        if (contentGravity != -1) {
            messageView.setGravity(contentGravity);
        }
        setupButton(positiveView, positiveText, positiveTextColor, v -> {
            if (listener != null) listener.onPositiveClick(this);
            else dismiss();
        });
        setupButton(negativeView, negativeText, negativeTextColor, v -> {
            if (listener != null) listener.onNegativeClick(this);
            else dismiss();
        });
    }

    private void setupButton(TextView view, String text, int colorRes, View.OnClickListener click) {
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        view.setText(text);
        if (colorRes != 0) {
            view.setTextColor(context.getResources().getColor(colorRes));
        }
        view.setOnClickListener(click);
    }

    /** The message's text size, in sp, after create(). */
    public void setTextSize(int sp) {
        ((TextView) dialog.findViewById(R.id.tv_dialog_message)).setTextSize(sp);
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
