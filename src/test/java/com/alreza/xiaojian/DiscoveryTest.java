package com.alreza.xiaojian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alreza.discovery.ui.findlost.FindLostDetailActivity;
import com.alreza.discovery.ui.findlost.FindLostListActivity;
import com.alreza.discovery.ui.findlost.PublishLostActivity;
import com.alreza.stubserver.ApiServer;
import com.alreza.xiaojian.ui.Main;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Main's discovery tab: the lost-person notices, publishing one with its picture, the list and a notice's detail. */
@RunWith(AppTestRunner.class)
public class DiscoveryTest {
    private ApiServer server;
    private String uid;
    private Main main;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshStart();
        uid = TestSupport.registerUser();
        main = Robolectric.buildActivity(Main.class).setup().get();
    }

    private FindLostListActivity openList() {
        main.findViewById(R.id.rb_find).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.getSupportFragmentManager().findFragmentByTag("1").requireView().findViewById(R.id.rl_find_lost).performClick();
        return TestSupport.follow(FindLostListActivity.class);
    }

    private List<JSONObject> myNotices() throws Exception {
        List<JSONObject> mine = new ArrayList<>();
        for (String text : server.lost.notices()) {
            JSONObject notice = new JSONObject(text);
            if (uid.equals(notice.optString("uid"))) {
                mine.add(notice);
            }
        }
        return mine;
    }

    private static void writePng(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Picks a picture and crops it, as the picker and the cropper would answer. */
    private static void addPicture(PublishLostActivity publish) throws Exception {
        ShadowActivity shadow = shadowOf(publish);
        publish.findViewById(R.id.iv_pic_add).performClick();
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picked = new File(publish.getFilesDir(), "picked.png");
        writePng(picked);
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        writePng(new File(publish.getFilesDir(), "cache/tempCrop.jpg"));
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
        LinearLayout pictures = publish.findViewById(R.id.ll_pic);
        TestSupport.waitFor(() -> pictures.getChildCount() == 2);
    }

    private static void type(Activity activity, int row, String text) {
        activity.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText(text);
        dialog.findViewById(R.id.tv_confirm).performClick();
    }

    private static void pickNow(Activity activity, int row) {
        activity.findViewById(row).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select).performClick();
    }

    @Test
    public void aPublishedNoticeIsAtTheServerListedAndOpensItsDetail() throws Exception {
        openList().findViewById(R.id.tv_function).performClick();
        PublishLostActivity publish = TestSupport.follow(PublishLostActivity.class);
        addPicture(publish);
        type(publish, R.id.rl_name, "Lily");
        pickNow(publish, R.id.rl_bir);
        publish.findViewById(R.id.rl_sex).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_female).performClick();
        type(publish, R.id.rl_address, "People's Square");
        pickNow(publish, R.id.rl_time);
        type(publish, R.id.rl_persion, "Ann");
        type(publish, R.id.rl_phone, "13800000001");
        type(publish, R.id.rl_detial, "Red coat, seven years old");
        publish.findViewById(R.id.rl_publish).performClick();
        TestSupport.waitFor(publish::isFinishing);

        List<JSONObject> notices = myNotices();
        assertEquals(1, notices.size());
        assertEquals("Lily", notices.get(0).getString("name"));
        assertEquals(0, notices.get(0).getInt("sex"));
        assertTrue(notices.get(0).getString("img").startsWith(server.getBaseUrl() + "lost/image?ImgID="));

        FindLostListActivity list = openList();
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        TestSupport.waitFor(() -> rows.getAdapter().getItemCount() > 0);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        View row = rows.getChildAt(0);
        assertEquals("Lily", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("女", ((TextView) row.findViewById(R.id.tv_sex)).getText().toString());
        row.performClick();
        FindLostDetailActivity detail = TestSupport.follow(FindLostDetailActivity.class);
        assertEquals("Lily", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("13800000001", ((TextView) detail.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals("People's Square", ((TextView) detail.findViewById(R.id.tv_address)).getText().toString());
        assertEquals(1, ((LinearLayout) detail.findViewById(R.id.ll_pic)).getChildCount());
    }

    @Test
    public void publishingWithoutAPictureIsRefusedWithTheScreensMessage() throws Exception {
        openList().findViewById(R.id.tv_function).performClick();
        PublishLostActivity publish = TestSupport.follow(PublishLostActivity.class);
        type(publish, R.id.rl_name, "Lily");
        publish.findViewById(R.id.rl_publish).performClick();
        assertEquals("至少上传一张图片", ShadowToast.getTextOfLatestToast());
        assertFalse(publish.isFinishing());
        assertTrue(myNotices().isEmpty());
    }
}
