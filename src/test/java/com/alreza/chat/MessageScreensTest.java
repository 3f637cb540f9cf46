package com.alreza.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alreza.chat.ui.msg.FenceMsgActivity;
import com.alreza.chat.ui.msg.FzdChatActivity;
import com.alreza.common.base.BaseWebViewActivity;
import com.alreza.common.group.MessageController;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.stubserver.ApiServer;
import com.alreza.xiaojian.AppTestRunner;
import com.alreza.xiaojian.R;
import com.alreza.xiaojian.TestSupport;
import com.alreza.xiaojian.ui.Main;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.lorradex.message.MessageSnapshot;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/** The message screens: a fence notice on the map, the family-chat screen's new-user notice, MessageSnapshot. */
@RunWith(AppTestRunner.class)
public class MessageScreensTest {

    @Test
    public void fenceNoticeShowsWhoLeftWhichFenceOnTheMap() throws Exception {
        ApiServer server = TestSupport.freshStart();
        TestSupport.registerUser();
        TestSupport.bindDevices("Watch", "860000000000031");
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + "device/fence").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("IMEI=860000000000031&Action=5&BName=School&BLat=31.23&BLon=121.47&BRadius=200"
                    + "&Lat=31.25&Lon=121.49&Addr=Park").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());

        AtomicReference<String> msgId = new AtomicReference<>();
        MessageController.getInstance(RuntimeEnvironment.getApplication()).requestMessages(new ResponseCallback<JSONArray>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse response, int status, JSONArray data, String id, String msg) {
                msgId.set(data.optJSONObject(data.length() - 1).optString("myId"));
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse response, int status, String errorMsg, String errorCode, String raw) {
            }
        });
        TestSupport.waitFor(() -> msgId.get() != null);

        sun.mappal.Config.setMode(1);
        FenceMsgActivity.Companion.start(Robolectric.buildActivity(Main.class).setup().get(), msgId.get());
        FenceMsgActivity screen = TestSupport.follow(FenceMsgActivity.class);
        assertEquals(screen.getString(R.string.tip_msg_main_out_info), text(screen, R.id.tv_Title_Msg));
        assertEquals("Watch", text(screen, R.id.tv_relative));
        assertEquals("School", text(screen, R.id.tv_msg_pos));
        assertEquals("Park", text(screen, R.id.tv_Position_Msg));
        AMap map = findMapView(screen.findViewById(R.id.map)).getMap();
        TestSupport.waitFor(() -> map.getMapScreenMarkers().size() == 1);
        assertEquals(31.25, map.getMapScreenMarkers().get(0).getPosition().latitude, 1e-6);
    }

    public static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static MapView findMapView(View view) {
        if (view instanceof MapView) {
            return (MapView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            MapView found = findMapView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void officialFamilyChatShowsTheNewUserNoticeWhichOpensItsPage() throws Exception {
        ApiServer server = TestSupport.freshStart();
        FzdChatActivity chat = Robolectric.buildActivity(FzdChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FzdChatActivity.class).putExtra("66", true)).setup().get();
        View notice = chat.findViewById(R.id.ll_66);
        assertEquals(View.VISIBLE, notice.getVisibility());
        notice.performClick();
        BaseWebViewActivity page = TestSupport.follow(BaseWebViewActivity.class);
        assertTrue(page.getIntent().getStringExtra("loadUrl").startsWith(server.getBaseUrl() + "page/new_user_message.html"));
        assertFalse(page.isFinishing());
        assertEquals(page.getString(R.string.tip_new_user_message), ((TextView) page.findViewById(R.id.tv_title_center)).getText().toString());

        FzdChatActivity plain = Robolectric.buildActivity(FzdChatActivity.class).setup().get();
        assertEquals(View.GONE, plain.findViewById(R.id.ll_66).getVisibility());
    }

    @Test
    public void messageSnapshotKeepsTheTimeLeftAndItsOwnTarget() {
        Handler target = new Handler(Looper.getMainLooper());
        Handler other = new Handler(Looper.getMainLooper());
        Message message = target.obtainMessage(7, 1, 2, "x");
        target.sendMessageAtTime(message, SystemClock.uptimeMillis() + 800);
        MessageSnapshot snapshot = MessageSnapshot.fromMessage(message);
        assertEquals(800, MessageSnapshot.getDelayMillis(snapshot));
        Message again = MessageSnapshot.toMessage(other, snapshot);
        assertEquals(target, again.getTarget());
        assertEquals(7, again.what);
        assertEquals("x", again.obj);
        target.removeMessages(7);
    }
}
