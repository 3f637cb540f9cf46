package com.alreza.main.ui.function.fence;

import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alreza.common.db.model.MemberModel;
import com.alreza.main.R;

import java.util.ArrayList;
import java.util.List;

/** A dialog to choose the members a fence watches: each member with a check (checked when it already is). */
public class FenceMemberPicker {

    public interface OnSelectListener {
        /** The ids (UID) of the members checked. */
        void onConfirm(FenceMemberPicker dialog, List<String> selectList);

        void onCancel(FenceMemberPicker dialog);
    }

    private final Context context;
    private List<MemberModel> members = new ArrayList<>();
    private OnSelectListener listener;
    private Dialog dialog;

    public FenceMemberPicker(Context context) {
        this.context = context;
    }

    public FenceMemberPicker setMembers(List<MemberModel> members) {
        this.members = members;
        return this;
    }

    public FenceMemberPicker setSelectListener(OnSelectListener listener) {
        this.listener = listener;
        return this;
    }

    public Dialog build() {
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_fence_member_picker);
        ListView list = dialog.findViewById(R.id.lv_members);
        List<String> names = new ArrayList<>();
        for (MemberModel member : members) {
            names.add(member.getName());
        }
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < members.size(); i++) {
            list.setItemChecked(i, members.get(i).fenceSwitch);
        }
        dialog.findViewById(R.id.tv_picker_cancel).setOnClickListener(v -> listener.onCancel(this));
        dialog.findViewById(R.id.tv_picker_ok).setOnClickListener(v -> {
            List<String> selected = new ArrayList<>();
            for (int i = 0; i < members.size(); i++) {
                if (list.isItemChecked(i)) {
                    selected.add(members.get(i).getUID());
                }
            }
            listener.onConfirm(this, selected);
        });
        return dialog;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
