package com.alreza.device.ui.function;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alreza.common.api.client.ApiClient;
import com.alreza.device.DeviceTestSupport;
import com.alreza.device.R;
import com.alreza.xiaojian.AppTestRunner;
import com.alreza.xiaojian.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The device manager: its settings grid's dialogs set what they say at the server, and it is shown again. */
@RunWith(AppTestRunner.class)
public class DeviceInfoActivity2Test {
    private DeviceInfoActivity2 screen;

    private DeviceInfoActivity2 open(String deviceId, String gid) throws Exception {
        DeviceInfoActivity2 opened = Robolectric.buildActivity(DeviceInfoActivity2.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceInfoActivity2.class).putExtra("deviceId", deviceId)
                        .putExtra("groupID", gid)).setup().get();
        TestSupport.waitFor(() -> ((GridView) opened.findViewById(R.id.gv_setting)).getAdapter() != null
                && ((GridView) opened.findViewById(R.id.gv_setting)).getAdapter().getCount() > 0);
        return opened;
    }

    /** Taps the settings item with the id and gives the dialog it opened. */
    private AlertDialog tap(long id) {
        GridView grid = screen.findViewById(R.id.gv_setting);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItemId(i) == id) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, id);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private void type(AlertDialog dialog, int field, String text, int done) throws Exception {
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        submitted(done);
    }

    private void submitted(int done) throws Exception {
        TestSupport.waitForToast(screen.getString(done));
        org.robolectric.shadows.ShadowToast.reset();
    }

    @Test
    public void dialogsSetTheDeviceAndItIsKept() throws Exception {
        TestSupport.freshStart();
        TestSupport.registerUser();
        String deviceId = DeviceTestSupport.bindDevice("Watch", "860000000000501");
        ApiClient api = ApiClient.getInstance(RuntimeEnvironment.getApplication());
        String gid = "GZXJ";
        // SOS 8, guardian 16, profile 1024, location frequency 1, silence 512
        DeviceTestSupport.call(api, "device/setting", "DeviceID", deviceId, "FL", 8 | 16 | 1024 | 1 | 512);
        screen = open(deviceId, gid);

        type(tap(8), R.id.et_dialog_phone, "110,120", R.string.tip_submit_ok);
        type(tap(16), R.id.et_dialog_phone, "13800000002", R.string.tip_submit_ok);
        type(tap(512), R.id.et_dialog_silence, "08:00-12:00", R.string.tip_device_setting_disturb_sus);
        AlertDialog profile = tap(1024);
        profile.getListView().performItemClick(null, 2, 2);
        submitted(R.string.tip_submit_ok);
        AlertDialog frequency = tap(1);
        frequency.getListView().performItemClick(null, 1, 1);
        submitted(R.string.tip_submit_ok);
        screen.findViewById(R.id.rl_device_info).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog info = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) info.findViewById(R.id.et_dialog_name)).setText("Grandpa");
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitForToast(screen.getString(R.string.tip_ctrl_ok));

        JSONObject held = DeviceTestSupport.call(api, "device/info", "DeviceID", deviceId);
        assertEquals("110,120", held.getString("SOS"));
        assertEquals("13800000002", held.getString("Guarder"));
        assertEquals("08:00-12:00", held.getString("ST"));
        assertEquals("3", held.getString("Profile"));
        assertEquals("300", held.getString("Itvl"));
        assertEquals("Grandpa", held.getString("Name"));

        screen = open(deviceId, gid);
        assertEquals("Grandpa", ((TextView) screen.findViewById(R.id.tv_me_nickname)).getText().toString());
        assertEquals("110,120", ((EditText) tap(8).findViewById(R.id.et_dialog_phone)).getText().toString());
    }
}
