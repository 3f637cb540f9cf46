package com.alreza.xiaojian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.alreza.common.manager.DataManager;
import com.alreza.common.utils.RouteUtil;
import com.alreza.main.ui.vip.RemoveAdReceiver;
import com.alreza.main.ui.vip.V2VIPBuyActivity;
import com.alreza.main.ui.vip.VIPBuyActivity;
import com.alreza.xiaojian.ui.Main;

import androidx.recyclerview.widget.RecyclerView;
import com.alreza.stubserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The VIP buy screens: the server's prices, an order, the payment stand-in leaving it unpaid unless a test pays. */
@RunWith(AppTestRunner.class)
public class VipBuyTest {
    private ApiServer server;
    private String uid;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshStart();
        uid = TestSupport.registerUser();
    }

    @After
    public void tearDown() {
        PayTask.payOrders(false);
    }

    private long orders(boolean paid) {
        return server.vip.orders.values().stream().filter(o -> o.uid.equals(uid) && o.paid == paid).count();
    }

    private static boolean resultShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(com.alreza.common.R.id.tv_dialog_message) != null;
    }

    private static String dialogText(Dialog dialog) {
        return ((TextView) dialog.findViewById(com.alreza.common.R.id.tv_dialog_message)).getText().toString();
    }

    @Test
    public void vipOrderStaysUnpaidUntilTheTestPays() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouteUtil.classForPath("/main/vip/buy")).putExtra("TYPE", 0);
        VIPBuyActivity activity = Robolectric.buildActivity(VIPBuyActivity.class, intent).setup().get();
        LinearLayout prices = activity.findViewById(R.id.ll_parent);
        TestSupport.waitFor(() -> prices.getChildCount() == 2);
        DataManager data = DataManager.getInstance(activity);

        activity.findViewById(R.id.tv_pay).performClick();
        TestSupport.waitFor(VipBuyTest::resultShown);
        assertEquals(activity.getString(R.string.tip_price_pay_cancal), dialogText(ShadowDialog.getLatestDialog()));
        assertEquals(1, orders(false));
        assertFalse(server.vip.hasVip(uid, "vip"));
        assertEquals(0, data.getVipStatus());

        ShadowDialog.reset();
        PayTask.payOrders(true);
        activity.findViewById(R.id.tv_pay).performClick();
        TestSupport.waitFor(() -> data.getVipStatus() == 1);
        assertEquals(1, orders(true));
        assertTrue(server.vip.hasVip(uid, "vip"));
        assertEquals(activity.getString(R.string.tip_price_pay_sus), dialogText(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void removeAdOpensTheV2ScreenWhoseAdOrderStaysUnpaidUntilTheTestPays() throws Exception {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(RuntimeEnvironment.getApplication(), RemoveAdReceiver.class));
        TestSupport.waitFor(() -> true);
        V2VIPBuyActivity activity = TestSupport.follow(V2VIPBuyActivity.class);
        TestSupport.nextStarted(Main.class);
        assertEquals(activity.getString(R.string.tip_vip_guide), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content)).getText().toString());
        RecyclerView packages = activity.findViewById(R.id.rv_package);
        TestSupport.waitFor(() -> packages.getAdapter().getItemCount() == 2);
        DataManager data = DataManager.getInstance(activity);

        ShadowDialog.reset();
        activity.findViewById(R.id.iv_pay).performClick();
        TestSupport.waitFor(VipBuyTest::resultShown);
        assertEquals(activity.getString(R.string.tip_price_pay_cancal), dialogText(ShadowDialog.getLatestDialog()));
        assertEquals(1, orders(false));
        assertFalse(server.vip.hasVip(uid, "ad"));
        assertEquals(0, data.getAdFreeStatus());

        PayTask.payOrders(true);
        activity.findViewById(R.id.iv_pay).performClick();
        TestSupport.waitFor(() -> data.getAdFreeStatus() == 1);
        assertTrue(server.vip.hasVip(uid, "ad"));
        assertEquals(activity.getString(R.string.tip_vip_open_vip_sus), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(com.alreza.common.R.id.tv_dialog_title)).getText().toString());
    }
}
