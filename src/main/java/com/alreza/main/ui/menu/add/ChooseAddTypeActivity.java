package com.alreza.main.ui.menu.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alreza.common.base.BaseMeActivity;
import com.alreza.main.R;

/**
 * Chooses how to add a device or member to the group GID. The ways to add (by id, by scan, from the phone's
 * contacts) are screens of this package that are not in the build yet; each joins here as a choice when it is.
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
    }

    @Override
    public void onFunctionClick() {
    }
}
