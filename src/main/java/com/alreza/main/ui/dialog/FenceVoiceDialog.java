package com.alreza.main.ui.dialog;

import android.app.Dialog;
import android.content.Context;

import com.alreza.common.dialog.DialogBuilder;
import com.alreza.main.R;

/** Tells what a fence's voice alarm now does: a title, the explanation and one button that closes it. */
public class FenceVoiceDialog {
    private final DialogBuilder builder;

    public FenceVoiceDialog(Context context, String title, String content) {
        builder = new DialogBuilder(context).setTitle(title).setMessage(content)
                .setPositiveText(context.getString(R.string.ctrl_ok)).setNegativeText("");
    }

    public Dialog create() {
        return builder.create();
    }
}
