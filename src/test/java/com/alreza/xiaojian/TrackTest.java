package com.alreza.xiaojian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alreza.chat.MessageScreensTest;
import com.alreza.common.api.client.ApiClient;
import com.alreza.common.db.model.MemberModel;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.main.ui.function.track.TrackActivity;
import com.amap.api.maps.AMap;
import com.koushikdutta.async.http.AsyncHttpResponse;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

/** The track screen (/main/track), opened with a member as the SOS friend screen opens it: the day's positions from the watch's reports. */
@RunWith(AppTestRunner.class)
public class TrackTest {
    @Test
    public void drawsTheDaysPositionsOnTheMapWithTheTimeline() throws Exception {
        TrackActivity track = openWatchTrack("860000000000171");
        TestSupport.waitFor(() -> MessageScreensTest.text(track, R.id.tv_header).startsWith("2 cities, 2 places, way "));
        ListView timeline = track.findViewById(R.id.lv_track);
        assertEquals(2, timeline.getCount());
        assertEquals("Watch's track", MessageScreensTest.text(track, R.id.tv_title_center));

        // a place of the timeline opens it on the map, with both markers
        timeline.performItemClick(timeline.getAdapter().getView(1, null, timeline), 1, 1);
        assertEquals(View.VISIBLE, track.findViewById(R.id.rl_map).getVisibility());
        AMap map = MessageScreensTest.findMapView(track.findViewById(R.id.rl_map)).getMap();
        TestSupport.waitFor(() -> map.getMapScreenMarkers().size() == 2);
        assertEquals(31.23, map.getCameraPosition().target.latitude, 1e-6);
        assertTrue(MessageScreensTest.text(track, R.id.tv_info).endsWith("1 Bund Road, Shanghai"));

        // shared as an image through the system's share sheet
        track.findViewById(R.id.iv_share).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.ll_more).performClick();
        assertEquals(Intent.ACTION_SEND, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        // the track pushed to the user: kept by the server, and switched on when the screen opens again
        track.findViewById(R.id.sv_push).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content) != null);
        TrackActivity again = openWatchTrack(null);
        assertTrue(((android.widget.Switch) again.findViewById(R.id.sv_push)).isChecked());
    }

    @Test
    public void aDayWithoutPositionsSaysSo() throws Exception {
        TrackActivity track = openWatchTrack("860000000000172");
        ListView timeline = track.findViewById(R.id.lv_track);
        View empty = track.findViewById(R.id.rl_list).findViewById(R.id.tv_empty);
        TestSupport.waitFor(() -> timeline.getCount() == 2);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);

        track.findViewById(R.id.iv_title_date_left).performClick();
        TestSupport.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, timeline.getCount());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(yesterday.getTime()), MessageScreensTest.text(track, R.id.tv_title_date_center));

        track.findViewById(R.id.iv_title_date_right).performClick();
        TestSupport.waitFor(() -> timeline.getCount() == 2 && empty.getVisibility() == View.GONE);

        // the date panel: yesterday, the day before the last, is empty again
        track.findViewById(R.id.tv_title_date_center).performClick();
        TestSupport.waitFor(() -> track.findViewById(R.id.gv_days) != null && track.findViewById(R.id.gv_days).getVisibility() == View.VISIBLE);
        GridView days = track.findViewById(R.id.gv_days);
        days.performItemClick(null, days.getCount() - 2, days.getCount() - 2);
        TestSupport.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, days.getVisibility());

        // a member of none of the user's groups: the server's refusal, and an empty day
        MemberModel stranger = new MemberModel();
        stranger.UID = "D999";
        stranger.Name = "Stranger";
        TrackActivity.start(track, stranger);
        TrackActivity refused = TestSupport.follow(TrackActivity.class);
        TestSupport.waitForToast("no such member");
        assertEquals(View.VISIBLE, refused.findViewById(R.id.rl_list).findViewById(R.id.tv_empty).getVisibility());
    }

    /** A user with a watch that reported twice today (a new one for the IMEI given); the track screen opened on the watch as the SOS friend screen does. */
    private TrackActivity openWatchTrack(String imei) throws Exception {
        if (imei != null) {
            TestSupport.freshStart();
            TestSupport.registerUser();
            sun.mappal.Config.setMode(1);
            TestSupport.bindDevices("Watch", imei);
            TestSupport.report(imei, 30.25, 120.16, 10, 80, "1 Lake Road, Hangzhou");
            TestSupport.report(imei, 31.23, 121.47, 10, 80, "1 Bund Road, Shanghai");
        }
        AtomicReference<JSONArray> groups = new AtomicReference<>();
        ApiClient.getInstance(RuntimeEnvironment.getApplication()).post("group/list", JSONArray.class, new ResponseCallback<JSONArray>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse response, int status, JSONArray data, String msgId, String msg) {
                groups.set(data);
            }
        });
        TestSupport.waitFor(() -> groups.get() != null);
        MemberModel watch = JSON.parseArray(groups.get().getJSONObject(0).getJSONArray("Member").toString(), MemberModel.class).get(0);
        TrackActivity.start(Robolectric.buildActivity(android.app.Activity.class).setup().get(), watch);
        return TestSupport.follow(TrackActivity.class);
    }
}
