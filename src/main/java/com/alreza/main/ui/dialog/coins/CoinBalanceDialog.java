package com.alreza.main.ui.dialog.coins;

import android.app.Dialog;
import android.content.Context;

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
        return MessageDialog.notice(context, R.string.main_txt_coin_not_enough, context.getString(R.string.main_tip_coin_balance, coins));
    }
}
