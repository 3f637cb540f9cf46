package com.alreza.xiaojian;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.alreza.common.api.client.ApiClient;
import com.alreza.common.manager.NetworkManager;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.service.AppUpdateService;
import com.alreza.common.ui.EditInputActivity;
import com.alreza.common.utils.FileUtils;
import com.alreza.common.widget.CircleSeekBar;
import com.alreza.common.widget.ClearEditText;
import com.alreza.common.widget.DividerView;
import com.alreza.discovery.ui.web.WebViewActivity;
import com.alreza.locate.wxapi.WXEntryActivity;
import com.alreza.stubserver.ApiServer;
import com.alreza.xiaojian.ui.Main;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** The common parts: the update service, the network and push receivers, the edit screen, WeChat's entry, widgets. */
@RunWith(AppTestRunner.class)
public class CommonPartsTest {
    private Application app;
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshStart();
        app = RuntimeEnvironment.getApplication();
    }

    private JSONObject checkUpdate() throws InterruptedException {
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        ApiClient.getInstance(app).checkUpdate(new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse response, int code, JSONObject data, String msgId, String msg) {
                answer.set(data);
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse response, int code, String msg, String desc, String raw) {
            }
        });
        TestSupport.waitFor(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void theUpdateServiceDownloadsTheVersionTheServerNames() throws Exception {
        byte[] apk = new byte[50000];
        apk[49999] = 7;
        server.updates.release("1.0", "0.1", "Faster maps", new byte[0]);
        assertEquals(0, checkUpdate().getInt("status")); // the installed version (1.0) is the newest: nothing to do
        server.updates.release("9.2", "0.1", "Faster maps", apk);
        JSONObject newer = checkUpdate();
        assertEquals(1, newer.getInt("status"));
        String url = newer.getJSONObject("data").getString("Url");

        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        Robolectric.buildService(AppUpdateService.class, new Intent().putExtra("URL", url).putExtra("VERSION", "9.2"))
                .create().startCommand(0, 1);
        File file = new File(FileUtils.getDownloadDir(), "FangZouDiu_9.2.apk");
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String done = app.getString(R.string.tip_update_download_done);
        TestSupport.waitFor(() -> shadowOf(notices).getNotification(1) != null
                && done.equals(String.valueOf(shadowOf(shadowOf(notices).getNotification(1)).getContentTitle())));
        assertFalse(AppUpdateService.downloading);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    private void connectivityChanged(int type, String bssid) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        shadowOf(info).setBSSID(bssid);
        shadowOf(wifi).setConnectionInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void theNetworkReceiverKeepsTheWifiThePhoneIsOn() {
        connectivityChanged(ConnectivityManager.TYPE_WIFI, "02:00:00:00:00:01");
        assertEquals("02:00:00:00:00:01", NetworkManager.activeId);
        connectivityChanged(ConnectivityManager.TYPE_MOBILE, null);
        assertEquals("", NetworkManager.activeId);
    }

    private void push(String action, int passThrough, Map<String, String> extra) {
        MiPushMessage message = new MiPushMessage();
        message.setContent("Grandpa left home");
        message.setPassThrough(passThrough);
        message.setExtra(extra);
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aPushIsShownAndAnOpenedNoticeOpensItsPage() {
        Map<String, String> extra = new HashMap<>();
        extra.put("T", "3");
        extra.put("ID", "17");
        push(PushMessageReceiver.ACTION_MESSAGE, 1, extra);
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notices).getAllNotifications().get(0);
        assertEquals("Grandpa left home", shadowOf(shown).getContentText().toString());
        // a notice the push service showed itself is not shown again
        push(PushMessageReceiver.ACTION_ARRIVED, 0, extra);
        assertEquals(1, shadowOf(notices).getAllNotifications().size());

        push(PushMessageReceiver.ACTION_MESSAGE, 0, extra);
        assertEquals(Main.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        extra.put("WebUrl", "https://example.com/notice");
        extra.put("WebTitle", "Notice");
        push(PushMessageReceiver.ACTION_MESSAGE, 0, extra);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://example.com/notice", page.getStringExtra("loadUrl"));
        assertEquals("Notice", page.getStringExtra("title"));
    }

    @Test
    public void theEditScreenReturnsTheTypedTextAndSavesNothingEmpty() {
        EditInputActivity screen = Robolectric.buildActivity(EditInputActivity.class, new Intent(app, EditInputActivity.class)
                .putExtra("title", "Name").putExtra("hint", "Tag name").putExtra("value", "")).setup().get();
        ClearEditText input = screen.findViewById(R.id.et_content);
        assertFalse(screen.findViewById(R.id.tv_save).isEnabled());
        input.setText("Keys");
        assertTrue(screen.findViewById(R.id.tv_save).isEnabled());

        // the clear button, shown at the right while focused, empties the field
        input.requestFocus();
        input.layout(0, 0, 400, 60);
        long now = SystemClock.uptimeMillis();
        input.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 400 - input.getTotalPaddingRight() + 1, 30, 0));
        assertEquals("", input.getText().toString());
        assertFalse(screen.findViewById(R.id.tv_save).isEnabled());

        input.setText("Keys");
        screen.findViewById(R.id.tv_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Keys", shadowOf(screen).getResultIntent().getStringExtra("value"));
    }

    private static Intent wechatAnswer(int errCode, String state) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = "wx-code";
        resp.state = state;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(bundle);
    }

    @Test
    public void weChatsAnswerToTheOtherVersionsEntryIsPassedOn() {
        AtomicReference<String> heard = new AtomicReference<>();
        WXEntryActivity.registerWXListener(new WXEntryActivity.WXListener() {
            @Override
            public void onSuccess(String state, Map<String, String> map) {
                heard.set(state + " " + map.get("code"));
            }

            @Override
            public void onError() {
                heard.set("error");
            }

            @Override
            public void onCancel() {
                heard.set("cancel");
            }
        });
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, wechatAnswer(BaseResp.ErrCode.ERR_OK, "wx_bind")).setup().get();
        assertEquals("wx_bind wx-code", heard.get());
        assertTrue(entry.isFinishing());
        Robolectric.buildActivity(WXEntryActivity.class, wechatAnswer(BaseResp.ErrCode.ERR_USER_CANCEL, "wx_sso")).setup();
        assertEquals("cancel", heard.get());
        WXEntryActivity.unregisterWXListener();
    }

    @Test
    public void weChatsPayAnswerIsBroadcastAsTheAppReadsIt() {
        com.tencent.mm.sdk.modelpay.PayResp resp = new com.tencent.mm.sdk.modelpay.PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL; // the stand-in's payments stay unpaid
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        com.alreza.locate1.wxapi.WXPayEntryActivity entry = Robolectric.buildActivity(com.alreza.locate1.wxapi.WXPayEntryActivity.class,
                new Intent(app, com.alreza.locate1.wxapi.WXPayEntryActivity.class).putExtras(bundle)).setup().get();
        Intent done = shadowOf(app).getBroadcastIntents().stream().filter(i -> "PAY_DONE".equals(i.getAction())).findFirst().get();
        assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, done.getIntExtra("errCode", 0));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void theSeekBarFollowsADragAndTheDividerDrawsItsLine() {
        CircleSeekBar seekBar = new CircleSeekBar(app, Robolectric.buildAttributeSet().build());
        int exactly = android.view.View.MeasureSpec.makeMeasureSpec(400, android.view.View.MeasureSpec.EXACTLY);
        seekBar.measure(exactly, exactly);
        seekBar.layout(0, 0, 400, 400);
        long now = SystemClock.uptimeMillis();
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 40, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 360, 200, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 360, 200, 0));
        assertEquals(60, seekBar.getValue()); // a quarter turn clockwise from the top: a quarter of 240

        DividerView divider = new DividerView(app, Robolectric.buildAttributeSet().build());
        divider.layout(0, 0, 200, 10);
        float[] line = new float[4];
        divider.draw(new Canvas(Bitmap.createBitmap(200, 10, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                line[0] = startX; line[1] = startY; line[2] = stopX; line[3] = stopY;
            }
        });
        assertArrayEquals(new float[]{0, 5, 200, 5}, line, 0); // across the middle
    }
}
