package com.alreza.device.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import com.alreza.common.utils.ToastUtils;
import com.alreza.device.R;

/** The device's SOS numbers, comma-separated, typed in one field. */
public class SosDialog {

    public interface SosListener {
        void onConfirm(String sosPhone);
    }

    private final Context context;
    private String phone;
    private SosListener listener;

    public SosDialog(Context context) {
        this.context = context;
    }

    public SosDialog setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public SosDialog setListener(SosListener listener) {
        this.listener = listener;
        return this;
    }

    public Dialog create() {
        EditText input = new EditText(context);
        input.setId(R.id.et_dialog_phone);
        input.setHint(R.string.tip_device_sos_hint);
        input.setText(phone);
        return new AlertDialog.Builder(context).setTitle(R.string.ctrl_device_sos).setView(input)
                .setNegativeButton(R.string.ctrl_cancel, null)
                .setPositiveButton(R.string.ctrl_ok, (dialog, which) -> {
                    String value = input.getText().toString().replace(" ", "");
                    if (TextUtils.isEmpty(value)) {
                        ToastUtils.show(context, R.string.tip_input_phone_number);
                    } else if (listener != null) {
                        listener.onConfirm(value);
                    }
                }).create();
    }
}
