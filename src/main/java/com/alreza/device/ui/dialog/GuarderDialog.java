package com.alreza.device.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import com.alreza.common.utils.ToastUtils;
import com.alreza.device.R;

/** The guardian's number: the one the device calls back when someone listens. */
public class GuarderDialog {

    public interface GuarderListener {
        void onConfirm(String guarder);
    }

    private final Context context;
    private final EditText input;
    private GuarderListener listener;

    public GuarderDialog(Context context) {
        this.context = context;
        input = new EditText(context);
        input.setId(R.id.et_dialog_phone);
        input.setHint(R.string.tip_input_phone_number);
    }

    public void setListener(GuarderListener listener) {
        this.listener = listener;
    }

    public void setPhone(String phone) {
        input.setText(phone);
    }

    public Dialog create() {
        if (input.getParent() != null) {
            ((android.view.ViewGroup) input.getParent()).removeView(input);
        }
        return new AlertDialog.Builder(context).setTitle(R.string.ctrl_device_guarder).setView(input)
                .setNegativeButton(R.string.ctrl_cancel, null)
                .setPositiveButton(R.string.ctrl_ok, (dialog, which) -> {
                    String value = input.getText().toString().trim();
                    if (TextUtils.isEmpty(value)) {
                        ToastUtils.show(context, R.string.tip_input_phone_number);
                    } else if (listener != null) {
                        listener.onConfirm(value);
                    }
                }).create();
    }
}
