package com.alreza.device.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.alreza.device.R;

/** The device's sound profile: one of the items, the current one checked. */
public class ProfileDialog {
    private final Context context;
    private boolean mode;
    private CharSequence[] items;
    private DialogInterface.OnClickListener listener;
    private String title;
    private int selection = -1;

    public ProfileDialog(Context context) {
        this.context = context;
    }

    /** Mode 1 devices keep their own profile: the dialog says so under its title. */
    public void setMode(boolean mode) {
        this.mode = mode;
    }

    public ProfileDialog setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        this.items = items;
        this.listener = listener;
        return this;
    }

    public ProfileDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ProfileDialog setSelection(int selection) {
        this.selection = selection;
        return this;
    }

    public Dialog create() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setSingleChoiceItems(items, selection, listener);
        if (mode) {
            TextView header = new TextView(context);
            header.setText(title + "\n" + context.getString(R.string.tip_device_profile_mode));
            builder.setCustomTitle(header);
        }
        return builder.create();
    }
}
