package com.alreza.main.ui.function.guard;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.alreza.main.R;

/** Asks for the guard's password: a title, the password field, cancel and confirm. Confirm leaves closing to the listener. */
public class PasswordDialog {

    public interface PasswordListener {
        /** type is the dialog's kind; the guard screen has only one (0). */
        void onConfirm(PasswordDialog dialog, int type, String pwd);

        void onCancel(PasswordDialog dialog);
    }

    private final Context context;
    private Dialog dialog;
    private String title;
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;
    private PasswordListener listener;

    public PasswordDialog(Context context) {
        this.context = context;
    }

    public PasswordDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public PasswordDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public PasswordDialog setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public PasswordDialog setListener(PasswordListener listener) {
        this.listener = listener;
        return this;
    }

    public Dialog create() {
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_guard_password);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        ((TextView) dialog.findViewById(R.id.tv_dialog_title)).setText(title);
        EditText input = dialog.findViewById(R.id.et_guard_pwd);
        dialog.findViewById(R.id.tv_dialog_positive).setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirm(this, 0, input.getText().toString().trim());
            }
        });
        dialog.findViewById(R.id.tv_dialog_negative).setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancel(this);
            }
        });
        return dialog;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
