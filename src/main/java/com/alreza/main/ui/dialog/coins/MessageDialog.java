package com.alreza.main.ui.dialog.coins;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alreza.main.R;

/** Tells that the exchange of the good (its description) is done. */
public class MessageDialog {
    private final Context context;
    private final String message;

    public MessageDialog(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    public Dialog build() {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.main_dialog_coin);
        ((TextView) dialog.findViewById(R.id.tv_coin_title)).setText(R.string.main_txt_coin_exchanged);
        ((TextView) dialog.findViewById(R.id.tv_coin_message)).setText(message);
        dialog.findViewById(R.id.tv_coin_cancel).setVisibility(View.GONE);
        dialog.findViewById(R.id.tv_coin_confirm).setOnClickListener(v -> dialog.dismiss());
        return dialog;
    }
}
