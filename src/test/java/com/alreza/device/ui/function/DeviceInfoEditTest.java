package com.alreza.device.ui.function;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alreza.common.api.client.ApiClient;
import com.alreza.common.db.dao.ContactDao;
import com.alreza.common.utils.FileUtils;
import com.alreza.device.DeviceTestSupport;
import com.alreza.device.R;
import com.alreza.xiaojian.AppTestRunner;
import com.alreza.xiaojian.TestSupport;
import com.alreza.xiaojian.ui.Main;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.List;

/** Editing a device's details: the name, phone number and tag typed in the field editor are saved and shown again. */
@RunWith(AppTestRunner.class)
public class DeviceInfoEditTest {

    private static DeviceInfoEditActivity open(String deviceId) throws Exception {
        DeviceInfoEditActivity edit = Robolectric.buildActivity(DeviceInfoEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceInfoEditActivity.class).putExtra("deviceId", deviceId)).setup().get();
        TestSupport.waitFor(() -> ((TextView) edit.findViewById(R.id.et_name)).length() > 0);
        return edit;
    }

    @Test
    public void savesTheEditedInfoAndShowsItAgain() throws Exception {
        TestSupport.freshStart();
        TestSupport.registerUser();
        String deviceId = DeviceTestSupport.bindDevice("Watch", "860000000000301");
        DeviceInfoEditActivity edit = open(deviceId);
        assertEquals("Watch", ((TextView) edit.findViewById(R.id.et_name)).getText().toString());

        edit.findViewById(R.id.ll_name).performClick();
        Intent editor = TestSupport.nextStarted(DeviceEditInputActivity.class);
        shadowOf(edit).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("data",
                new DeviceEditInputActivity.DeviceInfoTempData(deviceId, "Grandpa", "13900000000", "Dad")));
        edit.findViewById(R.id.tv_function).performClick();
        TestSupport.waitForToast(edit.getString(R.string.tip_modify_success));

        JSONObject held = DeviceTestSupport.call(ApiClient.getInstance(edit), "device/info", "DeviceID", deviceId);
        assertEquals("Grandpa", held.getString("Name"));
        assertEquals("13900000000", held.getString("SIM"));
        assertEquals("Dad", held.getString("Tag"));
        DeviceInfoEditActivity again = open(deviceId);
        assertEquals("Grandpa", ((TextView) again.findViewById(R.id.et_name)).getText().toString());
        assertEquals("13900000000", ((TextView) again.findViewById(R.id.et_phone)).getText().toString());
        assertEquals("860000000000301", ((TextView) again.findViewById(R.id.tv_id)).getText().toString());
        assertEquals("860000000000301", ((TextView) again.findViewById(R.id.tv_fzd_num)).getText().toString());
    }

    @Test
    public void existingFamilyNumbersShowAsRows() throws Exception {
        TestSupport.freshStart();
        TestSupport.registerUser();
        String deviceId = DeviceTestSupport.bindDevice("Watch", "860000000000303");
        DeviceTestSupport.call(ApiClient.getInstance(RuntimeEnvironment.getApplication()), "device/setting", "DeviceID", deviceId, "SL", "111,222");
        LinearLayout family = open(deviceId).findViewById(R.id.ll_fimily_sim);
        assertEquals(3, family.getChildCount());
        assertEquals("111", ((TextView) family.getChildAt(0).findViewById(R.id.tv_family_phone)).getText().toString());
        assertEquals("222", ((TextView) family.getChildAt(1).findViewById(R.id.tv_family_phone)).getText().toString());
        assertEquals(R.id.ll_add_sim_phone, family.getChildAt(2).getId());
    }

    @Test
    public void editedFamilyNumbersAreSavedOnceTheDeviceHasAPhoneNumber() throws Exception {
        TestSupport.freshStart();
        TestSupport.registerUser();
        String deviceId = DeviceTestSupport.bindDevice("Watch", "860000000000304");
        ApiClient api = ApiClient.getInstance(RuntimeEnvironment.getApplication());
        DeviceTestSupport.call(api, "device/setting", "DeviceID", deviceId, "SL", "111,222", "NL", "Mom,Dad", "IL", ",");
        DeviceInfoEditActivity edit = open(deviceId);
        ((LinearLayout) edit.findViewById(R.id.ll_fimily_sim)).getChildAt(0).findViewById(R.id.iv_family_remove).performClick();
        ((TextView) edit.findViewById(R.id.et_add_phone)).setText("333");
        edit.findViewById(R.id.iv_add).performClick();
        edit.findViewById(R.id.tv_function).performClick();
        TestSupport.waitForToast(edit.getString(R.string.tip_input_valid_phone_name));

        edit.findViewById(R.id.ll_name).performClick();
        shadowOf(edit).receiveResult(TestSupport.nextStarted(DeviceEditInputActivity.class), Activity.RESULT_OK, new Intent().putExtra("data",
                new DeviceEditInputActivity.DeviceInfoTempData(deviceId, "Watch", "13900000000", "")));
        edit.findViewById(R.id.tv_function).performClick();
        TestSupport.waitForToast(edit.getString(R.string.tip_modify_success));
        JSONObject held = DeviceTestSupport.call(api, "device/info", "DeviceID", deviceId);
        assertEquals("222,333", held.getString("SL"));
        assertEquals("Dad,", held.getString("NL"));
        assertEquals("13900000000", held.getString("SIM"));
    }

    @Test
    public void aNewPhotoIsUploadedUncroppedWhenThePhoneHasNoCropper() throws Exception {
        TestSupport.freshStart();
        TestSupport.registerUser();
        DeviceInfoEditActivity edit = open(DeviceTestSupport.bindDevice("Watch", "860000000000305"));
        edit.onPermissionsGranted(202, List.of(Manifest.permission.CAMERA));
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        try (FileOutputStream photo = new FileOutputStream(FileUtils.getInstance().getFile("/cache/tempHead.png"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        }
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        TestSupport.waitForToast(edit.getString(R.string.tip_avatar_upload_success));
    }

    @Test
    public void managersRowOpensTheListOfTheWatchsGroup() throws Exception {
        TestSupport.freshStart();
        String friend = TestSupport.registerUser();
        TestSupport.registerUser();
        String deviceId = DeviceTestSupport.bindDevice("Watch", "860000000000302");
        ApiClient api = ApiClient.getInstance(RuntimeEnvironment.getApplication());
        String gid = DeviceTestSupport.callList(api, "group/list").getJSONObject(0).getString("GID");
        DeviceTestSupport.call(api, "group/addUser", "GID", gid, "UID", friend);
        Robolectric.buildActivity(Main.class).setup();
        TestSupport.waitFor(() -> ContactDao.getInstance().getMember(deviceId) != null);

        // The device manager's "edit" item (7, the first setting) opens the edit screen, whose managers row lists
        // the users of the watch's group.
        DeviceInfoActivity2 manager = Robolectric.buildActivity(DeviceInfoActivity2.class, new Intent(RuntimeEnvironment.getApplication(),
                DeviceInfoActivity2.class).putExtra("deviceId", deviceId).putExtra("groupID", gid)).setup().get();
        GridView settings = manager.findViewById(R.id.gv_setting);
        TestSupport.waitFor(() -> settings.getAdapter() != null && settings.getAdapter().getCount() > 0);
        settings.performItemClick(settings.getAdapter().getView(0, null, settings), 0, 7);
        DeviceInfoEditActivity edit = TestSupport.follow(DeviceInfoEditActivity.class);
        edit.findViewById(R.id.ll_member_manager).performClick();
        DeviceManagerListActivity managers = TestSupport.follow(DeviceManagerListActivity.class);
        RecyclerView list = managers.findViewById(R.id.recyclerview);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(gid, managers.getIntent().getStringExtra("groupId"));
    }
}
