package com.alreza.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.alreza.common.R;

/** A titled list of options to pick one from, with a cancel button. */
public class OptionDialog {

    public interface OptionListener {
        void onOptionSelected(OptionDialog dialog, int index);

        void onCancel(OptionDialog dialog);
    }

    private final Context context;
    private String title;
    private String[] items;
    private OptionListener listener;
    private Dialog dialog;

    public OptionDialog(Context context) {
        this.context = context;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setItems(String[] items) {
        this.items = items;
    }

    public void setListener(OptionListener listener) {
        this.listener = listener;
    }

    public Dialog build() {
        dialog = new AlertDialog.Builder(context).setTitle(title)
                .setItems(items, (d, which) -> listener.onOptionSelected(this, which))
                .setNegativeButton(R.string.ctrl_cancel, (d, which) -> listener.onCancel(this))
                .create();
        return dialog;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
