package com.alreza.main.ui.dialog.coins;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alreza.main.R;

/** Tells that the coins held (given as shown) are too few for the exchange. */
public class CoinBalanceDialog {
    private final Context context;
    private final String coins;

    public CoinBalanceDialog(Context context, String coins) {
        this.context = context;
        this.coins = coins;
    }

    public Dialog build() {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.main_dialog_coin);
        ((TextView) dialog.findViewById(R.id.tv_coin_title)).setText(R.string.main_txt_coin_not_enough);
        ((TextView) dialog.findViewById(R.id.tv_coin_message)).setText(context.getString(R.string.main_tip_coin_balance, coins));
        dialog.findViewById(R.id.tv_coin_cancel).setVisibility(View.GONE);
        dialog.findViewById(R.id.tv_coin_confirm).setOnClickListener(v -> dialog.dismiss());
        return dialog;
    }
}
