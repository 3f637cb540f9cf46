package com.alreza.main.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alreza.common.db.model.MemberModel;
import com.alreza.main.R;

import java.util.ArrayList;
import java.util.List;

/** Picks one member of a list (tap a row, then the confirm button); cancel leaves without one. */
public class MemberSelectDialog {
    public interface OnMemberSelectListener {
        void onMemberSelected(MemberSelectDialog dialog, int index);

        void onCancel(MemberSelectDialog dialog);
    }

    public TextView titleView;
    public TextView confirmButton;
    private final Context context;
    private final List<MemberModel> members = new ArrayList<>();
    private OnMemberSelectListener listener;
    private Dialog dialog;
    private int selected = -1;

    public MemberSelectDialog(Context context) {
        this.context = context;
    }

    public void setMembers(List<MemberModel> members) {
        this.members.clear();
        this.members.addAll(members);
    }

    public void setOnMemberSelectListener(OnMemberSelectListener listener) {
        this.listener = listener;
    }

    public Dialog create() {
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_member_select);
        titleView = dialog.findViewById(R.id.tv_dialog_title);
        confirmButton = dialog.findViewById(R.id.tv_dialog_positive);
        ListView list = dialog.findViewById(R.id.lv_members);
        List<String> names = new ArrayList<>();
        for (MemberModel member : members) {
            names.add(member.getName());
        }
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, names));
        list.setOnItemClickListener((parent, view, position, id) -> selected = position);
        confirmButton.setOnClickListener(v -> {
            if (listener != null && selected >= 0) {
                listener.onMemberSelected(this, selected);
            }
        });
        dialog.findViewById(R.id.tv_dialog_negative).setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancel(this);
            }
        });
        return dialog;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
