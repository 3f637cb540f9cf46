package com.alreza.main.ui.dialog.coins;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.alreza.main.R;

/** Asks whether to spend the coins on the good; only "exchange" goes to the listener. */
public class ExchangeConfirmDialog {
    public interface OnConfirmListener {
        void onConfirm(Dialog dialog);
    }

    private final Context context;
    private final String coins;
    private final String desc;
    private final OnConfirmListener listener;

    public ExchangeConfirmDialog(Context context, String coins, String desc, OnConfirmListener listener) {
        this.context = context;
        this.coins = coins;
        this.desc = desc;
        this.listener = listener;
    }

    public Dialog build() {
        Dialog dialog = MessageDialog.open(context, R.string.main_txt_coin_exchange, context.getString(R.string.main_tip_coin_exchange, coins, desc));
        TextView confirm = dialog.findViewById(R.id.tv_coin_confirm);
        confirm.setText(R.string.main_ctrl_coin_exchange);
        confirm.setOnClickListener(v -> listener.onConfirm(dialog));
        dialog.findViewById(R.id.tv_coin_cancel).setOnClickListener(v -> dialog.dismiss());
        return dialog;
    }
}
