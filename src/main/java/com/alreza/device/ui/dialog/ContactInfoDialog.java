package com.alreza.device.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alreza.common.utils.ToastUtils;
import com.alreza.device.R;

/** The device's name, phone number and tag, each in its field. */
public class ContactInfoDialog {

    public interface ContactInfoListener {
        void onConfirm(String nickname, String sim, String tag);
    }

    private final Context context;
    private CharSequence[] values = new CharSequence[3];
    private ContactInfoListener listener;

    public ContactInfoDialog(Context context) {
        this.context = context;
    }

    public void setListener(ContactInfoListener listener) {
        this.listener = listener;
    }

    /** Name, phone number and tag, in that order. */
    public void setValues(CharSequence[] values) {
        this.values = values;
    }

    public Dialog create() {
        LinearLayout fields = new LinearLayout(context);
        fields.setOrientation(LinearLayout.VERTICAL);
        EditText name = field(fields, R.id.et_dialog_name, R.string.ctrl_user_name, values[0]);
        EditText sim = field(fields, R.id.et_dialog_phone, R.string.ctrl_user_phone, values[1]);
        EditText tag = field(fields, R.id.et_dialog_tag, R.string.ctrl_device_tag, values[2]);
        return new AlertDialog.Builder(context).setTitle(R.string.ctrl_device_info).setView(fields)
                .setNegativeButton(R.string.ctrl_cancel, null)
                .setPositiveButton(R.string.ctrl_ok, (dialog, which) -> {
                    String nickname = name.getText().toString().trim();
                    if (TextUtils.isEmpty(nickname)) {
                        ToastUtils.show(context, R.string.tip_input_name_edit);
                    } else if (listener != null) {
                        listener.onConfirm(nickname, sim.getText().toString().trim(), tag.getText().toString().trim());
                    }
                }).create();
    }

    private EditText field(LinearLayout fields, int id, int hint, CharSequence value) {
        EditText field = new EditText(context);
        field.setId(id);
        field.setHint(hint);
        field.setText(value);
        fields.addView(field);
        return field;
    }
}
