package com.alreza.device.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alreza.device.R;

/** One family number of the device with its name, and a button that removes it. */
public class FamilySimItemView extends LinearLayout {

    public interface OnFimilyRemoveClickListener {
        void onFimilyRemoveClick(View view);
    }

    private final TextView nameView;
    private final TextView phoneView;

    public FamilySimItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_family_sim_item, this, true);
        nameView = findViewById(R.id.tv_family_name);
        phoneView = findViewById(R.id.tv_family_phone);
    }

    public void setOnFimilyRemoveClick(OnFimilyRemoveClickListener listener) {
        findViewById(R.id.iv_family_remove).setOnClickListener(v -> listener.onFimilyRemoveClick(this));
    }

    public void setText(String phone) {
        phoneView.setText(phone);
    }

    public String getText() {
        return phoneView.getText().toString();
    }

    public void setNameText(String name) {
        nameView.setText(name);
    }

    public String getNameText() {
        return nameView.getText().toString();
    }
}
