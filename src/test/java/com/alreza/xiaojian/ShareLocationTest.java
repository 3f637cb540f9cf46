package com.alreza.xiaojian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alreza.common.dialog.SOSDialog;
import com.alreza.common.manager.DataManager;
import com.alreza.common.widget.ProgressSeekbarView;
import com.alreza.main.ui.function.share.ShareLocationActivity;
import com.alreza.main.ui.function.share.ShareLocationDetailActivity;
import com.alreza.main.ui.function.share.ShareLocationListActivity;
import com.alreza.main.ui.function.share.ShareLocationTagActivity;
import com.alreza.main.ui.function.share.ShareManagementActivity;
import com.alreza.main.ui.vip.V2VIPBuyActivity;
import com.alreza.stubserver.ApiServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Sharing the user's location (the route /main/shareloc/page): a share with a tag and a time, its places, stop, delete. */
@RunWith(AppTestRunner.class)
public class ShareLocationTest {

    private static View row(StickyListHeadersListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // The row inside the list's header wrapper: the parent of its content text.
        return (View) list.getWrappedList().getChildAt(0).findViewById(R.id.tv_content).getParent();
    }

    private static void choose(int item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, item, item);
    }

    @Test
    public void sharesWithTagAndTimeListsItsPlacesStopsAndDeletesIt() throws Exception {
        ApiServer server = TestSupport.freshStart();
        String uid = TestSupport.registerUser();
        sun.mappal.Config.setMode(1);
        ShareLocationActivity share = Robolectric.buildActivity(ShareLocationActivity.class).setup().get();
        share.findViewById(R.id.btn_share).performClick();
        TestSupport.waitForToast("Choose how long to share");

        share.findViewById(R.id.rl_tag).performClick();
        ShareLocationTagActivity tag = TestSupport.follow(ShareLocationTagActivity.class);
        ((EditText) tag.findViewById(R.id.et_name)).setText(" School run ");
        tag.findViewById(R.id.tv_done).performClick();
        shadowOf(share).receiveResult(new Intent(share, ShareLocationTagActivity.class), Activity.RESULT_OK,
                shadowOf(tag).getResultIntent());
        assertEquals("School run", ((TextView) share.findViewById(R.id.tv_tag)).getText().toString());

        ((ProgressSeekbarView) share.findViewById(R.id.psv)).setProgress(30);
        share.findViewById(R.id.btn_share).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.ll_more).performClick();
        TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertTrue(server.positions.shares(uid).contains("School run"));
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        JSONObject kept = new JSONArray(server.positions.shares(uid)).getJSONObject(0);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(kept.getString("Url")));
        visit(kept.getString("ShareID"));

        share.findViewById(R.id.tv_function).performClick();
        ShareManagementActivity manage = TestSupport.follow(ShareManagementActivity.class);
        StickyListHeadersListView list = manage.findViewById(R.id.lv_foot_more);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        View row = row(list);
        assertEquals("Sharing", ((TextView) row.findViewById(R.id.tv_state)).getText().toString());
        assertEquals("1 places", ((TextView) row.findViewById(R.id.tv_num)).getText().toString());
        // without VIP the places lead to the VIP offer and its purchase
        row.performClick();
        choose(0);
        TestSupport.follow(SOSDialog.class).findViewById(R.id.tv_sos_stop).performClick();
        assertEquals("location_locus", TestSupport.nextStarted(V2VIPBuyActivity.class).getStringExtra("csource"));

        DataManager.getInstance(share).setVipStatus(1);
        row.performClick();
        choose(0);
        ShareLocationListActivity places = TestSupport.follow(ShareLocationListActivity.class);
        ListView placeList = places.findViewById(R.id.listview);
        assertTrue(((TextView) placeList.getAdapter().getView(0, null, placeList).findViewById(R.id.tv_desc)).getText()
                .toString().endsWith(" 1 Lake Road"));
        placeList.performItemClick(null, 0, 0);
        ShareLocationDetailActivity detail = TestSupport.follow(ShareLocationDetailActivity.class);
        assertTrue(!detail.isFinishing());

        row.performClick();
        choose(2);
        TestSupport.waitFor(() -> server.positions.shares(uid).contains("\"Status\":1"));
        TestSupport.waitFor(() -> "Ended".equals(((TextView) row(list).findViewById(R.id.tv_state)).getText().toString()));
        row(list).performClick();
        choose(1);
        TestSupport.waitFor(() -> "[]".equals(server.positions.shares(uid)));
    }

    /** The share's page locates its user at 1 Lake Road, as the page would report it. */
    private static void visit(String shareId) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(ApiServer.shared().getBaseUrl() + "share/visit").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("ShareID=" + shareId + "&Lat=30.25&Lon=120.16&Radius=30&Addr=1+Lake+Road").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
    }
}
