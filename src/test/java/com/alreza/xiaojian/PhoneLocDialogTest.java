package com.alreza.xiaojian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;

import com.alreza.main.ui.dialog.PhoneLocDialog;
import com.alreza.main.ui.function.redpacket.RedPacketActivity;
import com.alreza.stubserver.ApiServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The phone-location dialog (no screen of the build shows it): by number, an empty one refused, by QQ, the red packets. */
@RunWith(AppTestRunner.class)
public class PhoneLocDialogTest {

    @Test
    public void locatesByNumberAndOpensTheRedPackets() throws Exception {
        ApiServer server = TestSupport.freshStart();
        String uid = TestSupport.registerUser();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        PhoneLocDialog dialog = show(host);
        dialog.findViewById(R.id.ok).performClick();
        TestSupport.waitForToast(host.getString(R.string.tip_phone_loc_not_emty));
        assertFalse(dialog.isShowing());

        dialog = show(host);
        ((EditText) dialog.findViewById(R.id.et_value)).setText("13912345678");
        dialog.findViewById(R.id.ok).performClick();
        TestSupport.waitForToast(host.getString(R.string.tip_phone_loc_send));
        JSONObject request = new JSONArray(server.locateRequests.requests(uid)).getJSONObject(0);
        assertEquals("13912345678", request.getString("Value"));
        assertEquals(1, request.getInt("Type"));

        dialog = show(host);
        dialog.findViewById(R.id.tv_qq).performClick();
        ((EditText) dialog.findViewById(R.id.et_value)).setText("Bob");
        dialog.findViewById(R.id.ok).performClick();
        TestSupport.waitForToast(host.getString(R.string.tip_ctrl_no));
        assertEquals(2, new JSONArray(server.locateRequests.requests(uid)).getJSONObject(1).getInt("Type"));

        show(host).findViewById(R.id.tv_red).performClick();
        TestSupport.nextStarted(RedPacketActivity.class);
    }

    private static PhoneLocDialog show(Activity host) {
        PhoneLocDialog dialog = new PhoneLocDialog(host);
        dialog.show();
        return dialog;
    }
}
