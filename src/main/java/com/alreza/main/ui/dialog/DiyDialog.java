package com.alreza.main.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.alreza.main.R;

/** Asks for the name of a custom group; confirming hands the typed name to the listener and closes. */
public class DiyDialog {
    public interface OnConfirmListener {
        void onConfirm(String label);
    }

    private final Context context;
    private OnConfirmListener listener;

    public DiyDialog(Context context) {
        this.context = context;
    }

    public DiyDialog setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    public Dialog create() {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_lost_input);
        ((TextView) dialog.findViewById(R.id.tv_title)).setText(R.string.tip_create_group_diy);
        EditText input = dialog.findViewById(R.id.et_input);
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirm(input.getText().toString().trim());
            }
            dialog.dismiss();
        });
        return dialog;
    }
}
