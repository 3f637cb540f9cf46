package com.alreza.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/** Picks one of a list of texts with a tap; cancelling (back, outside) picks none. */
public class ListSelectDialog {
    public interface OnItemClickListener {
        void onItemClick(ListSelectDialog dialog, int position);

        void onCancel(ListSelectDialog dialog);
    }

    private final Context context;
    private String title;
    private String[] items = new String[0];
    private OnItemClickListener listener;
    private Dialog dialog;

    public ListSelectDialog(Context context) {
        this.context = context;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setItems(String[] items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public Dialog create() {
        dialog = new AlertDialog.Builder(context).setTitle(title)
                .setItems(items, (d, which) -> {
                    if (listener != null) {
                        listener.onItemClick(this, which);
                    }
                })
                .setOnCancelListener(d -> {
                    if (listener != null) {
                        listener.onCancel(this);
                    }
                }).create();
        return dialog;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
