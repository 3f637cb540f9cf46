package com.alreza.main.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alreza.main.R;

/** A notice in full: the text of a banner that may be cut off, with an "I see" button. */
public class NoticeDialog {
    protected final Context context;
    private final String content;

    public NoticeDialog(Context context, String content) {
        this.context = context;
        this.content = content;
    }

    public Dialog build() {
        return build(null, 0, content);
    }

    /** The dialog of this package's notices: an optional title and icon, the text, and "I see". */
    protected Dialog build(String title, int icon, String text) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_vip_notice);
        TextView titleView = dialog.findViewById(R.id.tv_dialog_title);
        titleView.setText(title);
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        if (icon != 0) {
            ImageView iconView = dialog.findViewById(R.id.iv_dialog_icon);
            iconView.setImageResource(icon);
            iconView.setVisibility(View.VISIBLE);
        }
        ((TextView) dialog.findViewById(R.id.tv_dialog_content)).setText(text);
        dialog.findViewById(R.id.tv_dialog_ok).setOnClickListener(v -> dialog.dismiss());
        return dialog;
    }
}
