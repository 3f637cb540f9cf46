package com.alreza.main.ui.menu.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.alreza.common.base.BaseMeActivity;
import com.alreza.main.R;

/**
 * Chooses how to add a device or member to the group GID: each choice opens one add screen of this package with
 * the group and the TYPE this screen was given.
 */
public class ChooseAddTypeActivity extends BaseMeActivity {

    public static void launch(Activity activity, String groupId, int type) {
        activity.startActivity(new Intent(activity, ChooseAddTypeActivity.class)
                .putExtra("GID", groupId)
                .putExtra("TYPE", type));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText(R.string.ctrl_add_type_title);
        LayoutInflater.from(this).inflate(R.layout.activity_choose_add_type, container);
        String groupId = getIntent().getStringExtra("GID");
        int type = getIntent().getIntExtra("TYPE", 0);
        findViewById(R.id.tv_add_by_id).setOnClickListener(v -> V2AddByIdActivity.start(this, groupId, type));
        findViewById(R.id.tv_add_by_scan).setOnClickListener(v -> V2AddByScanActivity.start(this, groupId, type));
        findViewById(R.id.tv_add_by_contacts).setOnClickListener(v -> PhoneContactsActivity.launch(this, groupId));
    }

    @Override
    public void onFunctionClick() {
    }
}
