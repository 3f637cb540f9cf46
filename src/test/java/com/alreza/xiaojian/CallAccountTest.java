package com.alreza.xiaojian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alreza.common.api.client.ApiClient;
import com.alreza.common.model.device.DeviceModel;
import com.alreza.device.DeviceTestSupport;
import com.alreza.device.R;
import com.alreza.device.ui.im.account.CallAccountActivity;
import com.alreza.main.ui.vip.VIPBuyActivity;
import com.alreza.stubserver.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** A device's call account: its balance, the calls billed to it, its recharges, buying call time. */
@RunWith(AppTestRunner.class)
public class CallAccountTest {
    private static final String IMEI = "860000000000034";

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
    }

    /** The calling service bills a call that ended, as the calling cloud does. */
    private static void reportCall(String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(ApiServer.shared().getBaseUrl() + "call/report").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView rows, int index) {
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        return rows.getChildAt(index);
    }

    @Test
    public void showsBalanceCallRecordsAndRecharges() throws Exception {
        TestSupport.registerUser();
        String deviceId = DeviceTestSupport.bindDevice("Grandpa's watch", IMEI);
        reportCall("DeviceID=" + deviceId + "&WID=W42&Act=0&Vedio=1&Min=1");
        reportCall("DeviceID=" + deviceId + "&WID=W42&Act=0&Vedio=0&Min=2");
        DeviceModel device = DeviceTestSupport.post(ApiClient.getInstance(RuntimeEnvironment.getApplication()),
                "device/info", DeviceModel.class, "DeviceID", deviceId);
        device.setFee(1234);
        CallAccountActivity screen = Robolectric.buildActivity(CallAccountActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CallAccountActivity.class).putExtra("MODEL", device)).setup().get();
        assertTrue(((TextView) screen.findViewById(R.id.tv_me_sign)).getText().toString().contains("¥12.34"));
        assertEquals("ID:\n\n" + IMEI, ((TextView) screen.findViewById(R.id.tv_me_id)).getText().toString());

        RecyclerView rows = ((com.handmark.pulltorefresh.PullToRefreshRecyclerView) screen.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
        TestSupport.waitFor(() -> rows.getAdapter().getItemCount() == 2 && row(rows, 0).findViewById(R.id.tv_price) != null);
        assertEquals("Grandpa's watch", text(row(rows, 0), R.id.tv_name));
        assertEquals("Outgoing voice call, 2min", text(row(rows, 0), R.id.tv_class));
        assertEquals("¥0.20", text(row(rows, 0), R.id.tv_price));
        assertEquals("Grandpa's watch", text(row(rows, 1), R.id.tv_name));
        assertEquals("Outgoing video call, 1min", text(row(rows, 1), R.id.tv_class));
        assertEquals("¥0.30", text(row(rows, 1), R.id.tv_price));

        screen.findViewById(R.id.tv_recharge_list).performClick();
        TestSupport.waitFor(() -> rows.getAdapter().getItemCount() == 1 && row(rows, 0).findViewById(R.id.tv_tip) != null);
        assertEquals("No records yet", text(row(rows, 0), R.id.tv_tip));
    }

    @Test
    public void rechargeIsOrderedForTheDeviceAndStaysUnpaid() throws Exception {
        TestSupport.registerUser();
        DeviceModel device = new DeviceModel();
        device.setDeviceID(IMEI);
        CallAccountActivity screen = Robolectric.buildActivity(CallAccountActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CallAccountActivity.class).putExtra("MODEL", device)).setup().get();
        screen.findViewById(R.id.tv_recharge).performClick();
        Intent buy = TestSupport.nextStarted(VIPBuyActivity.class);
        assertEquals(1, buy.getIntExtra("TYPE", 0));
        assertEquals(IMEI, buy.getStringExtra("ID"));

        VIPBuyActivity recharge = Robolectric.buildActivity(VIPBuyActivity.class, buy).setup().get();
        LinearLayout prices = recharge.findViewById(R.id.ll_parent);
        TestSupport.waitFor(() -> prices.getChildCount() > 0);
        ((LinearLayout) prices.getChildAt(0)).getChildAt(0).performClick();
        ((CheckBox) recharge.findViewById(R.id.cb_agree)).setChecked(true);
        recharge.findViewById(R.id.tv_pay).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(com.alreza.common.R.id.tv_dialog_message) != null);
        assertEquals(recharge.getString(R.string.tip_price_pay_cancal), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(com.alreza.common.R.id.tv_dialog_message)).getText().toString());
    }
}
