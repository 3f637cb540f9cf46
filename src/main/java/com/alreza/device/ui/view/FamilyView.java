package com.alreza.device.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alreza.device.R;

/** One family number of the device, with a button that removes it. */
public class FamilyView extends LinearLayout {

    public interface Listener {
        void onFimilyRemoveClick(android.view.View v);
    }

    private final TextView phoneView;

    public FamilyView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_family_sim, this, true);
        phoneView = findViewById(R.id.tv_family_phone);
    }

    public void setOnFimilyRemoveClick(Listener listener) {
        findViewById(R.id.iv_family_remove).setOnClickListener(v -> listener.onFimilyRemoveClick(this));
    }

    public void setText(String phone) {
        phoneView.setText(phone);
    }
}
