/*
 * Handles a broadcast by checking the login state through AccountHelper. When logged in, it
 * restarts Main as the only activity in a fresh task and then calls DeviceAdder.add. When logged
 * out, it does nothing.
 */
package com.alreza.main.ui.vip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alreza.common.group.account.AccountHelper;
import com.alreza.common.device.DeviceAdder;
import com.alreza.xiaojian.ui.Main;

public class RemoveAdReceiver extends BroadcastReceiver {
    public RemoveAdReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AccountHelper helper = AccountHelper.getInstance(context);
        if(helper.isLoggedIn()){
            context.startActivity(new Intent(context, Main.class) {{
                // NEW_TASK is needed to start an activity from a receiver's context. CLEAR_TASK
                // with it drops the existing back stack.
                setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }});
            DeviceAdder.add(3, 0, 0, "other", "other");
        }
    }
}
