package com.alreza.xiaojian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.alreza.common.base.BaseApplication;
import com.alreza.main.model.redpacket.RedPacketModel;
import com.alreza.main.ui.function.redpacket.RedPacketActivity;
import com.alreza.main.ui.function.redpacket.RedPacketCreateActivity;
import com.alreza.main.ui.function.redpacket.RedPacketDetialActivity;
import com.alreza.main.ui.function.redpacket.RedPacketLocActivity;
import com.alreza.stubserver.ApiServer;
import com.google.android.gms.maps.SupportMapFragment;
import com.handmark.pulltorefresh.PullToRefreshRecyclerView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/** Location red packets (PhoneLocDialog opens the list): create and pay, the list, the recipient grabs it, its detail and place. */
@RunWith(AppTestRunner.class)
public class RedPacketTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
        TestSupport.registerUser();
    }

    @After
    public void tearDown() {
        PayTask.payOrders(false);
    }

    @Test
    public void createPayListGrabAndLocate() throws Exception {
        RedPacketActivity list = Robolectric.buildActivity(RedPacketActivity.class).setup().get();
        TestSupport.waitFor(() -> text(row(list), R.id.tv_tip).equals(list.getString(R.string.tip_red_packet_no_red)));

        list.findViewById(R.id.rl_add_red_location).performClick();
        RedPacketCreateActivity create = TestSupport.follow(RedPacketCreateActivity.class);
        EditText money = create.findViewById(R.id.et_red_money);
        String total = create.getString(R.string.tip_red_packet_prive_tip, "5.15", "0.15");
        TestSupport.waitFor(() -> {
            money.setText("5");
            return total.equals(text(create.getWindow().getDecorView(), R.id.tv_total));
        });
        create.findViewById(R.id.btn_add_money).performClick();
        TestSupport.waitForToast(create.getString(R.string.tip_red_packet_loc_name_not_empty));
        ((EditText) create.findViewById(R.id.et_red_name)).setText("Bob");
        ((EditText) create.findViewById(R.id.et_red_content)).setText("Where are you?");

        pay(create);
        TestSupport.waitForToast(create.getString(R.string.tip_price_pay_cancal));
        assertFalse(create.isFinishing());

        PayTask.payOrders(true);
        pay(create);
        TestSupport.waitFor(create::isFinishing);
        RedPacketDetialActivity detail = TestSupport.follow(RedPacketDetialActivity.class);
        View page = detail.getWindow().getDecorView();
        assertEquals(detail.getString(R.string.tip_red_packet_loc_money_pay_sus), text(page, R.id.tv_payment_status));
        assertEquals(detail.getString(R.string.tip_red_packet_pay_price, "5.15", "0.15"), text(page, R.id.tv_pay_price));
        assertTrue(detail.findViewById(R.id.btn_send_red).isEnabled());
        assertFalse(detail.findViewById(R.id.btn_refund).isEnabled());
        // the share to WeChat (its only request, sendReq, kept here) tells the amount in yuan
        AtomicReference<String> shared = new AtomicReference<>();
        Field wechat = BaseApplication.class.getDeclaredField("wxApi");
        wechat.setAccessible(true);
        wechat.set(BaseApplication.getInstance(), Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (api, method, args) -> {
                    shared.set(((SendMessageToWX.Req) args[0]).message.description);
                    return true;
                }));
        detail.findViewById(R.id.btn_send_red).performClick();
        assertEquals(detail.getString(R.string.tip_red_packet_share_content, "5.00"), shared.get());
        String id = ((RedPacketModel) detail.getIntent().getParcelableExtra("model")).get_id();

        RedPacketActivity again = Robolectric.buildActivity(RedPacketActivity.class).setup().get();
        TestSupport.waitFor(() -> "Bob".equals(text(row(again), R.id.tv_red_name)));
        assertEquals(again.getString(R.string.tip_red_packet_not_get), text(row(again), R.id.tv_red_is_receive));

        String place = "ID=" + id + "&Lat=31.2304&Lon=121.4737&Radius=50&City=上海市&Dist=黄浦区&Str=南京东路";
        assertEquals(0, post("redpacket/grab", place).getInt("Code"));
        assertEquals(1, post("redpacket/grab", place).getInt("Code"));

        RedPacketActivity grabbed = Robolectric.buildActivity(RedPacketActivity.class).setup().get();
        TestSupport.waitFor(() -> grabbed.getString(R.string.tip_red_packet_status_sus).equals(text(row(grabbed), R.id.tv_statue)));
        row(grabbed).performClick();
        RedPacketLocActivity loc = TestSupport.follow(RedPacketLocActivity.class);
        View screen = loc.getWindow().getDecorView();
        TestSupport.waitFor(() -> loc.getString(R.string.tip_red_packet_loc_radius, "50米").equals(text(screen, R.id.tv_radius)));
        assertEquals(loc.getString(R.string.tip_red_packet_loc_address, "上海市黄浦区南京东路"), text(screen, R.id.tv_position));
        double[] camera = new double[1];
        ((SupportMapFragment) loc.getSupportFragmentManager().findFragmentById(R.id.map_fragment))
                .getMapAsync(map -> camera[0] = map.getCameraPosition().target.latitude);
        TestSupport.waitFor(() -> Math.abs(camera[0] - 31.2304) < 1e-4);
    }

    @Test
    public void aPaymentSheetLeftOpenClosesWhenTheScreenIsRecreated() throws Exception {
        ActivityController<RedPacketCreateActivity> screen = Robolectric.buildActivity(RedPacketCreateActivity.class).setup();
        RedPacketCreateActivity create = screen.get();
        ((EditText) create.findViewById(R.id.et_red_money)).setText("5");
        ((EditText) create.findViewById(R.id.et_red_name)).setText("Bob");
        create.findViewById(R.id.btn_add_money).performClick();
        TestSupport.waitFor(() -> create.getSupportFragmentManager().findFragmentByTag("RedPacketCreateActivity") != null);
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("RedPacketCreateActivity"));
    }

    /** Chooses the only payment of the action sheet (Alipay). */
    private static void pay(FragmentActivity create) throws InterruptedException {
        create.findViewById(R.id.btn_add_money).performClick();
        TestSupport.waitFor(() -> create.getSupportFragmentManager().findFragmentByTag("RedPacketCreateActivity") != null);
        DialogFragment sheet = (DialogFragment) create.getSupportFragmentManager().findFragmentByTag("RedPacketCreateActivity");
        ViewGroup items = (ViewGroup) ((ViewGroup) sheet.getDialog().findViewById(android.R.id.content)).getChildAt(0);
        items.getChildAt(items.getChildCount() - 1).performClick();
    }

    /** The list's first row, laid out. */
    private static View row(RedPacketActivity activity) {
        RecyclerView rows = ((PullToRefreshRecyclerView) activity.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        return rows.getChildCount() == 0 ? rows : rows.getChildAt(0);
    }

    private static String text(View parent, int id) {
        TextView view = parent.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /** What the recipient's page sends to the server. */
    private static JSONObject post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(ApiServer.shared().getBaseUrl() + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
