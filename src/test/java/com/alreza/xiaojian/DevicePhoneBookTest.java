package com.alreza.xiaojian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alreza.device.DeviceTestSupport;
import com.alreza.device.ui.function.DevicePhone50Activity;
import com.alreza.device.ui.function.phone.DevicePhoneEditActivity;
import com.alreza.device.ui.function.phone.DevicePhoneImageActivity;
import com.alreza.device.ui.function.phone.DevicePhoneListActivity;
import com.alreza.stubserver.ApiServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The device's phone book, opened as the device's info screen opens it, against the API server. */
@RunWith(AppTestRunner.class)
public class DevicePhoneBookTest {
    private static int devices;
    private final String imei = "8619000000001" + (10 + devices++);
    private ApiServer server;
    private String deviceId;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshStart();
        app = RuntimeEnvironment.getApplication();
        TestSupport.registerUser();
        deviceId = DeviceTestSupport.bindDevice("Watch", imei);
    }

    private DevicePhoneListActivity openList(int type) throws InterruptedException {
        DevicePhoneListActivity list = Robolectric.buildActivity(DevicePhoneListActivity.class,
                new Intent(app, DevicePhoneListActivity.class).putExtra("deviceId", deviceId).putExtra("type", type)).setup().get();
        TestSupport.waitFor(() -> list.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE
                || ((RecyclerView) list.findViewById(R.id.recyclerview)).getAdapter().getItemCount() > 0);
        return list;
    }

    private static String rowText(DevicePhoneListActivity list, int position, int id) {
        return ((TextView) DeviceSettingsTest.row(list.findViewById(R.id.recyclerview), position).findViewById(id)).getText().toString();
    }

    /** Taps the dialog's row with the text. */
    private static void tap(Dialog dialog, String text) {
        ViewGroup rows = (ViewGroup) dialog.findViewById(android.R.id.content);
        rows = (ViewGroup) rows.getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (text.equals(((TextView) rows.getChildAt(i)).getText().toString())) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    /** The edit screen that the list opened, filled and submitted back to the list. */
    private DevicePhoneEditActivity edit(DevicePhoneListActivity list, String phone) {
        Intent started = TestSupport.nextStarted(DevicePhoneEditActivity.class);
        DevicePhoneEditActivity edit = Robolectric.buildActivity(DevicePhoneEditActivity.class, started).setup().get();
        ((EditText) edit.findViewById(R.id.et_phone)).setText(phone);
        if (phone.startsWith("138")) {
            edit.findViewById(R.id.rl_name).performClick();
            Intent chooser = TestSupport.nextStarted(DevicePhoneImageActivity.class);
            DevicePhoneImageActivity images = Robolectric.buildActivity(DevicePhoneImageActivity.class, chooser).setup().get();
            DeviceSettingsTest.row(images.findViewById(R.id.recyclerview), 0).performClick();
            DeviceSettingsTest.returnResult(images, edit, chooser);
        } else {
            ((EditText) edit.findViewById(R.id.et_name)).setText("Grandma");
        }
        edit.findViewById(R.id.tv_submit).performClick();
        DeviceSettingsTest.returnResult(edit, list, started);
        return edit;
    }

    /** A photo from the gallery, cropped as the cropper would answer, and uploaded. */
    private static void choosePhoto(DevicePhoneEditActivity edit) throws Exception {
        edit.findViewById(R.id.rl_image).performClick();
        tap(ShadowDialog.getLatestDialog(), edit.getString(R.string.ctrl_setting_avatar_from_grallery));
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        File picked = new File(edit.getFilesDir(), "picked.png");
        writePng(picked);
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        writePng(new File(edit.getFilesDir(), "cache/tempCrop.jpg"));
        ImageView image = edit.findViewById(R.id.iv_image);
        Drawable before = image.getDrawable();
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent());
        TestSupport.waitFor(() -> image.getDrawable() != before);
    }

    private static void writePng(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void fiftyEntryBookAddsEditsDeletesAndIsShownAgain() throws Exception {
        DevicePhoneListActivity list = openList(0);
        list.findViewById(R.id.tv_add).performClick();
        edit(list, "13800001111");
        list.findViewById(R.id.tv_add).performClick();
        edit(list, "13900002222");
        assertEquals("Dad", rowText(list, 0, R.id.tv_name));

        DeviceSettingsTest.row(list.findViewById(R.id.recyclerview), 0).findViewById(R.id.iv_more).performClick();
        tap(ShadowDialog.getLatestDialog(), app.getString(R.string.common_ctrl_edit));
        Intent started = TestSupport.nextStarted(DevicePhoneEditActivity.class);
        DevicePhoneEditActivity edit = Robolectric.buildActivity(DevicePhoneEditActivity.class, started).setup().get();
        assertEquals("13800001111", DeviceSettingsTest.text(edit, R.id.et_phone));
        ((EditText) edit.findViewById(R.id.et_phone)).setText("13800003333");
        choosePhoto(edit);
        edit.findViewById(R.id.tv_submit).performClick();
        DeviceSettingsTest.returnResult(edit, list, started);

        DeviceSettingsTest.row(list.findViewById(R.id.recyclerview), 1).findViewById(R.id.iv_more).performClick();
        tap(ShadowDialog.getLatestDialog(), app.getString(R.string.ctrl_delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_positive).performClick();
        list.findViewById(R.id.tv_function).performClick();
        TestSupport.waitForToast(app.getString(R.string.tip_ctrl_ok));
        assertEquals("13800003333", server.devices.setting(deviceId, "PSL"));
        assertEquals("Dad", server.devices.setting(deviceId, "PNL"));
        assertTrue(server.devices.setting(deviceId, "PIL").startsWith("D" + deviceId + "I"));

        DevicePhoneListActivity again = openList(0);
        assertEquals(1, ((RecyclerView) again.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertEquals("13800003333", rowText(again, 0, R.id.tv_num));
    }

    @Test
    public void deletingTheLastEntryShowsTheEmptyBook() throws Exception {
        DevicePhoneListActivity list = openList(0);
        list.findViewById(R.id.tv_add).performClick();
        edit(list, "13900002222");
        assertEquals(View.GONE, list.findViewById(R.id.ll_empty).getVisibility());
        DeviceSettingsTest.row(list.findViewById(R.id.recyclerview), 0).findViewById(R.id.iv_more).performClick();
        tap(ShadowDialog.getLatestDialog(), app.getString(R.string.ctrl_delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_positive).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_empty).getVisibility());
    }

    @Test
    public void familyNumbersRefuseARepeatedNumberAndShowInTheTenEntryBook() throws Exception {
        DevicePhone50Activity screen = Robolectric.buildActivity(DevicePhone50Activity.class,
                new Intent(app, DevicePhone50Activity.class).putExtra("D", deviceId)).setup().get();
        ((EditText) screen.findViewById(R.id.et_add_name)).setText("Mum");
        ((EditText) screen.findViewById(R.id.et_add_phone)).setText("139-0000 4444");
        screen.findViewById(R.id.iv_add).performClick();
        ((EditText) screen.findViewById(R.id.et_add_name)).setText("Aunt");
        ((EditText) screen.findViewById(R.id.et_add_phone)).setText("13900004444");
        screen.findViewById(R.id.iv_add).performClick();
        TestSupport.waitForToast(app.getString(R.string.tip_device_family_add_is_exist));
        ((EditText) screen.findViewById(R.id.et_add_name)).setText("");
        ((EditText) screen.findViewById(R.id.et_add_phone)).setText("");
        screen.findViewById(R.id.tv_ok).performClick();
        TestSupport.waitForToast(app.getString(R.string.tip_ctrl_ok));
        assertEquals("13900004444", server.devices.setting(deviceId, "SL"));

        DevicePhoneListActivity list = openList(1);
        assertEquals("Mum", rowText(list, 0, R.id.tv_name));
        assertEquals("13900004444", rowText(list, 0, R.id.tv_num));
    }
}
