package com.alreza.device.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;

import com.alreza.common.utils.ToastUtils;
import com.alreza.device.R;

/** The device's do-not-disturb periods, "HH:mm-HH:mm", several comma-separated. */
public class SilenceDialog {

    public interface SilenceListener {
        void onConfirm(String value);
    }

    private static final String PERIODS = "([01]\\d|2[0-3]):[0-5]\\d-([01]\\d|2[0-3]):[0-5]\\d(,([01]\\d|2[0-3]):[0-5]\\d-([01]\\d|2[0-3]):[0-5]\\d)*";

    private final Context context;
    private final String value;
    private final SilenceListener listener;

    public SilenceDialog(Context context, String value, SilenceListener listener) {
        this.context = context;
        this.value = value;
        this.listener = listener;
    }

    public Dialog create() {
        EditText input = new EditText(context);
        input.setId(R.id.et_dialog_silence);
        input.setHint(R.string.tip_device_silence_hint);
        input.setText(value);
        return new AlertDialog.Builder(context).setTitle(R.string.ctrl_device_silence).setView(input)
                .setNegativeButton(R.string.ctrl_cancel, null)
                .setPositiveButton(R.string.ctrl_ok, (dialog, which) -> {
                    String periods = input.getText().toString().replace(" ", "");
                    if (!periods.matches(PERIODS)) {
                        ToastUtils.show(context, R.string.tip_device_silence_hint);
                    } else {
                        listener.onConfirm(periods);
                    }
                }).create();
    }
}
