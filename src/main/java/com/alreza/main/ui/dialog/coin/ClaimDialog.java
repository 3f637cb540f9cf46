package com.alreza.main.ui.dialog.coin;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.alreza.main.R;
import com.alreza.main.ui.dialog.coins.MessageDialog;

/** Offers the coins of today's sign-in once it is done; "claim" hands the dialog to the listener. */
public class ClaimDialog {
    public interface ClaimListener {
        void onConfirm(Dialog dialog);
    }

    private final Context context;
    private final ClaimListener listener;

    public ClaimDialog(Context context, ClaimListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public Dialog build() {
        Dialog dialog = MessageDialog.open(context, R.string.main_txt_coin_sign_done, context.getString(R.string.main_tip_coin_claim));
        TextView confirm = dialog.findViewById(R.id.tv_coin_confirm);
        confirm.setText(R.string.main_ctrl_coin_claim);
        confirm.setOnClickListener(v -> listener.onConfirm(dialog));
        dialog.findViewById(R.id.tv_coin_cancel).setOnClickListener(v -> dialog.dismiss());
        return dialog;
    }
}
