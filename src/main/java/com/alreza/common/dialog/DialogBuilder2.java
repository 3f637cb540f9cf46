package com.alreza.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/** Builds the app's list dialog: a title over a list of choices; a click on one is told with its position. */
public class DialogBuilder2 {
    private final AlertDialog.Builder builder;

    public DialogBuilder2(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public DialogBuilder2 setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public DialogBuilder2 setItems(String[] items, DialogInterface.OnClickListener listener) {
        builder.setItems(items, listener);
        return this;
    }

    public Dialog create() {
        return builder.create();
    }
}
