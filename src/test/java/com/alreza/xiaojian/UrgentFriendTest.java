package com.alreza.xiaojian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.alreza.chat.MessageScreensTest;
import com.alreza.common.api.client.ApiClient;
import com.alreza.common.db.model.MemberModel;
import com.alreza.common.group.MessageController;
import com.alreza.common.group.account.AccountHelper;
import com.alreza.common.manager.DataManager;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.main.ui.function.sos.UrgentFriendActivity;
import com.alreza.main.ui.function.track.TrackActivity;
import com.amap.api.maps.AMap;
import com.koushikdutta.async.http.AsyncHttpResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

/** A friend's SOS (the route /main/sos/friendDetail, as a message opens it): the friend, place and time on the map. */
@RunWith(AppTestRunner.class)
public class UrgentFriendTest {

    @Test
    public void showsAGroupMembersSosOnTheMap() throws Exception {
        TestSupport.freshStart();
        Application app = RuntimeEnvironment.getApplication();
        String me = TestSupport.registerUser("8613900001717");
        String friend = TestSupport.registerUser();
        String gid = TestSupport.bindDevices();
        AtomicReference<Object> done = new AtomicReference<>();
        ApiClient.getInstance(app).post("group/addUser", JSONObject.class, answer(done), "GID", gid, "UID", me);
        TestSupport.waitFor(() -> done.getAndSet(null) != null);
        DataManager.getInstance(app).setLocation(30.25, 120.16, "1 Lake Road, Hangzhou", "2026-12-15 10:00:00");
        MessageController.getInstance(app).sendUrgentHelp(answer(done));
        TestSupport.waitFor(() -> done.getAndSet(null) != null);

        AccountHelper.getInstance(app).login("8613900001717", "secret1", answer(done));
        TestSupport.waitFor(() -> done.getAndSet(null) != null);
        AtomicReference<String> msgId = new AtomicReference<>();
        MessageController.getInstance(app).requestMessages(new ResponseCallback<JSONArray>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse response, int status, JSONArray data, String id, String msg) {
                JSONObject sos = data.optJSONObject(data.length() - 1);
                msgId.set(friend.equals(sos.optString("UID")) ? sos.optString("myId") : "");
            }
        });
        TestSupport.waitFor(() -> msgId.get() != null);

        assertTrue(Robolectric.buildActivity(UrgentFriendActivity.class, intent("no such message")).setup().get().isFinishing());
        sun.mappal.Config.setMode(1);
        UrgentFriendActivity screen = Robolectric.buildActivity(UrgentFriendActivity.class, intent(msgId.get())).setup().get();
        assertEquals("1 Lake Road, Hangzhou", MessageScreensTest.text(screen, R.id.tv_addr));
        assertEquals("Ann asks for help!", MessageScreensTest.text(screen, R.id.tv_info));
        AMap map = MessageScreensTest.findMapView(screen.findViewById(R.id.map)).getMap();
        TestSupport.waitFor(() -> map.getMapScreenMarkers().size() == 1);
        assertEquals(30.25, map.getMapScreenMarkers().get(0).getPosition().latitude, 1e-6);

        // the friend made the group: a member to the user, whose track the server gives (an empty day, no refusal)
        ShadowToast.reset();
        screen.findViewById(R.id.tv_blue_goto).performClick();
        TrackActivity track = TestSupport.follow(TrackActivity.class);
        assertEquals(friend, ((MemberModel) track.getIntent().getSerializableExtra("member")).getUID());
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.bt_call).performClick();
        assertEquals("tel:110", org.robolectric.Shadows.shadowOf(app).getNextStartedActivity().getDataString());
    }

    private static Intent intent(String msgId) {
        return new Intent(RuntimeEnvironment.getApplication(), UrgentFriendActivity.class).putExtra("fmsgId", msgId);
    }

    private static <T> ResponseCallback<T> answer(AtomicReference<Object> into) {
        return new ResponseCallback<T>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse response, int status, T data, String msgId, String msg) {
                into.set(status);
            }
        };
    }
}
