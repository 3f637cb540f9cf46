package com.alreza.xiaojian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alreza.common.db.dao.ContactDao;
import com.alreza.common.db.model.MemberModel;
import com.alreza.common.manager.DataManager;
import com.alreza.common.service.LocateService;
import com.alreza.main.ui.function.checkin.CheckInActivity;
import com.alreza.stubserver.ApiServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/** Checking in ("I am safe") at the current place, with a photo, to a member of the group. */
@RunWith(AppTestRunner.class)
@Config(shadows = FenceTest.LakeRoadGeocoder.class)
public class CheckInTest {
    private static MemberModel member(String uid, String name) {
        MemberModel member = new MemberModel();
        member.setUID(uid);
        member.setName(name);
        member.setDType(0);
        return member;
    }

    @Test
    public void checkInWithAPhotoToAMember() throws Exception {
        ApiServer server = TestSupport.freshStart();
        String uid = TestSupport.registerUser();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.25);
        here.setLongitude(120.16);
        Robolectric.setupService(LocateService.class).onLocationChanged(here);
        DataManager data = DataManager.getInstance(RuntimeEnvironment.getApplication());
        TestSupport.waitFor(() -> "1 Lake Road, Hangzhou".equals(data.getAddress().fromAddress()));
        ContactDao.getInstance().saveGroup("G1", "Family", Arrays.asList(member(uid, "Ann"), member("U2", "Bob")));

        CheckInActivity screen = Robolectric.buildActivity(CheckInActivity.class,
                new Intent().putExtra("GID", "G1")).setup().get();
        assertEquals("当前位置: 1 Lake Road, Hangzhou", ((TextView) screen.findViewById(R.id.tv_current_loc)).getText().toString());
        LinearLayout members = screen.findViewById(R.id.ll_send_list);
        assertEquals(1, members.getChildCount());

        // nobody chosen: refused with the screen's message
        screen.findViewById(R.id.tv_check_send).performClick();
        TestSupport.waitForToast("请选择要发送的成员");

        // a photo taken with the camera is uploaded and shown before the add button
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.findViewById(R.id.iv_pic_add).performClick();
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        Field photo = CheckInActivity.class.getDeclaredField("tempPhoto");
        photo.setAccessible(true);
        try (FileOutputStream out = new FileOutputStream((File) photo.get(screen))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
        LinearLayout pictures = screen.findViewById(R.id.ll_pic);
        TestSupport.waitFor(() -> pictures.getChildCount() == 2);

        members.getChildAt(0).performClick();
        ((EditText) screen.findViewById(R.id.et_checkin)).setText("到学校了");
        screen.findViewById(R.id.tv_check_send).performClick();
        TestSupport.waitForToast("报平安已发送");
        assertTrue(screen.isFinishing());
        List<String> sent = server.checkIns.checkIns();
        JSONObject checkIn = new JSONObject(sent.get(sent.size() - 1));
        assertEquals("U2", checkIn.getString("UIDs"));
        assertEquals("到学校了", checkIn.getString("Content"));
        assertEquals(pictures.getChildAt(0).getTag(), checkIn.getString("Img"));
    }
}
