package com.alreza.device.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/** How often the device reports its position: one of the intervals, shown in the unit given. */
public class LocationFrequencyDialog {

    public interface FrequencyListener {
        void onSelected(int frequency);
    }

    /** The intervals offered: type 1 in minutes, type 2 in seconds. */
    private static final int[][] FREQUENCIES = {{1, 5, 10, 30, 60}, {60, 300, 600, 1800, 3600}};

    private final Context context;
    private int type = 1;
    private int unit;
    private int value;
    private FrequencyListener listener;

    public LocationFrequencyDialog(Context context) {
        this.context = context;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** A string resource for the unit, shown after each number ("s"). */
    public void setUnit(int unit) {
        this.unit = unit;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setListener(FrequencyListener listener) {
        this.listener = listener;
    }

    public Dialog create() {
        int[] frequencies = FREQUENCIES[type == 2 ? 1 : 0];
        CharSequence[] labels = new CharSequence[frequencies.length];
        int checked = -1;
        for (int i = 0; i < frequencies.length; i++) {
            labels[i] = frequencies[i] + context.getString(unit);
            if (frequencies[i] == value) {
                checked = i;
            }
        }
        return new AlertDialog.Builder(context).setTitle(com.alreza.device.R.string.ctrl_device_loc_freq)
                .setSingleChoiceItems(labels, checked, (dialog, which) -> {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onSelected(frequencies[which]);
                    }
                }).create();
    }
}
