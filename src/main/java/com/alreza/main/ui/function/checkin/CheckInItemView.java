package com.alreza.main.ui.function.checkin;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alreza.common.db.model.MemberModel;
import com.alreza.main.R;

/**
 * One item of the check-in screen: a member to send it to (a check box; the tag is the member's id) or an uploaded
 * photo (with a delete button; the tag is the photo's id).
 */
public class CheckInItemView extends LinearLayout {
    public interface ImageDeleteListener {
        void onDelClick(View view);
    }

    private final ImageView imageView;
    private final TextView nameView;
    private final CheckBox checkBox;
    private final View deleteView;

    public CheckInItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_checkin, this, true);
        imageView = findViewById(R.id.iv_checkin_img);
        nameView = findViewById(R.id.tv_checkin_name);
        checkBox = findViewById(R.id.cb_checkin);
        deleteView = findViewById(R.id.tv_checkin_del);
        setOnClickListener(v -> checkBox.toggle());
    }

    public void setMember(MemberModel member) {
        setTag(member.getUID());
        nameView.setText(member.getName());
        imageView.setVisibility(GONE);
        deleteView.setVisibility(GONE);
    }

    public void setImage(Bitmap bitmap, String imageId) {
        setTag(imageId);
        imageView.setImageBitmap(bitmap);
        nameView.setVisibility(GONE);
        checkBox.setVisibility(GONE);
        setOnClickListener(null);
    }

    public void setFunctionOnclick(ImageDeleteListener listener) {
        deleteView.setOnClickListener(v -> listener.onDelClick(this));
    }

    public boolean isChecked() {
        return checkBox.getVisibility() == VISIBLE && checkBox.isChecked();
    }
}
