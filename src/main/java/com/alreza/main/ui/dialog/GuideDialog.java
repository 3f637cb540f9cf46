package com.alreza.main.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.alreza.common.R;
import com.alreza.common.sp.UserGuideSp;

/** The first-use guide of a screen; counted as seen once it is built. */
public class GuideDialog {
    private final Context context;

    public GuideDialog(Context context) {
        this.context = context;
    }

    public Dialog build() {
        UserGuideSp sp = UserGuideSp.getInstance();
        sp.setShowCount(sp.getShowCount() + 1);
        return new AlertDialog.Builder(context).setMessage(R.string.tip_chat_guide)
                .setPositiveButton(R.string.ctrl_ok, (dialog, which) -> dialog.dismiss()).create();
    }
}
