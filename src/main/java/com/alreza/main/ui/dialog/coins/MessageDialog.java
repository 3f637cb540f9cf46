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
        return notice(context, R.string.main_txt_coin_exchanged, message);
    }

    /** The coin dialog with the title and message, and one button that closes it. */
    static Dialog notice(Context context, int title, CharSequence message) {
        Dialog dialog = open(context, title, message);
        dialog.findViewById(R.id.tv_coin_cancel).setVisibility(View.GONE);
        dialog.findViewById(R.id.tv_coin_confirm).setOnClickListener(v -> dialog.dismiss());
        return dialog;
    }

    /** The coin dialog's layout with the title and message; its buttons are the caller's to set. */
    public static Dialog open(Context context, int title, CharSequence message) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.main_dialog_coin);
        ((TextView) dialog.findViewById(R.id.tv_coin_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.tv_coin_message)).setText(message);
        return dialog;
    }
}
