package com.alreza.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/** Builds a dialog with a title and a list of items to choose from. */
public class DialogBuilder2 {
    private final Context context;
    private String title;
    private String[] items;
    private DialogInterface.OnClickListener listener;

    public DialogBuilder2(Context context) {
        this.context = context;
    }

    public DialogBuilder2 setTitle(String title) {
        this.title = title;
        return this;
    }

    public DialogBuilder2 setItems(String[] items, DialogInterface.OnClickListener listener) {
        this.items = items;
        this.listener = listener;
        return this;
    }

    public Dialog create() {
        return new AlertDialog.Builder(context).setTitle(title).setItems(items, listener).create();
    }
}
