package com.alreza.main.ui.dialog.coin;

import android.app.Dialog;
import android.content.Context;

import com.alreza.main.R;
import com.alreza.main.ui.dialog.coins.MessageDialog;

/** Tells the coins a claim gave; "OK" and "close" each go to the listener with the dialog. */
public class ConfirmDialog {
    public interface ConfirmListener {
        void onConfirm(Dialog dialog);

        void onCancel(Dialog dialog);
    }

    private final Context context;
    private final String coins;
    private final ConfirmListener listener;

    public ConfirmDialog(Context context, String coins, ConfirmListener listener) {
        this.context = context;
        this.coins = coins;
        this.listener = listener;
    }

    public Dialog build() {
        Dialog dialog = MessageDialog.open(context, R.string.main_txt_coin_claimed, context.getString(R.string.main_tip_coin_claimed, coins));
        dialog.findViewById(R.id.tv_coin_confirm).setOnClickListener(v -> listener.onConfirm(dialog));
        dialog.findViewById(R.id.tv_coin_cancel).setOnClickListener(v -> {
            dialog.dismiss();
            listener.onCancel(dialog);
        });
        return dialog;
    }
}
