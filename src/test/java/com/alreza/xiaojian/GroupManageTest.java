package com.alreza.xiaojian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.alreza.chat.ui.ChatListActivity;
import com.alreza.common.api.client.ApiClient;
import com.alreza.common.db.dao.ContactDao;
import com.alreza.xiaojian.ui.Main;
import com.alreza.common.db.model.MemberModel;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.widget.SlideSwitchView;
import com.alreza.device.ui.function.DeviceInfoActivity2;
import com.alreza.common.db.model.GroupModel;
import com.alreza.main.ui.me.QRGroupActivity;
import com.alreza.main.ui.menu.EditTagActivity;
import com.alreza.main.ui.menu.GroupManageActivity;
import com.alreza.main.ui.menu.MemberInfoActivity;
import com.alreza.main.ui.menu.add.V2AddByScanActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.alreza.main.ui.menu.StealthSettingActivity;
import com.alreza.main.ui.menu.feedback.FeedbackActivity;
import com.alreza.main.ui.menu.feedback.FeedbackListActivity;
import com.koushikdutta.async.http.AsyncHttpResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

/** Group management, member info, stealth and feedback, against the API server stand-in. */
@RunWith(AppTestRunner.class)
public class GroupManageTest {
    private static int devices;
    private String friend;
    private String me;
    private String gid;
    private String imei;

    /** A friend and the user; the user's group "Family" holds a device and the friend. */
    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
        friend = TestSupport.registerUser();
        me = TestSupport.registerUser();
        imei = "8611100000000" + (10 + devices++);
        TestSupport.bindDevices("Grandpa", imei);
        JSONArray groups = (JSONArray) call("group/list");
        gid = groups.getJSONObject(groups.length() - 1).getString("GID");
        call("group/addUser", "GID", gid, "UID", friend);
    }

    /** The API server's answer (its Data) to a call through the app's client, as the signed-in user. */
    static Object call(String path, Object... params) throws InterruptedException {
        AtomicReference<Object> data = new AtomicReference<>();
        ApiClient.getInstance(RuntimeEnvironment.getApplication()).post(path, Object.class, new ResponseCallback<Object>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse response, int status, Object value, String msgId, String msg) {
                data.set(value == null ? "" : value);
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse response, int status, String errorMsg, String code, String raw) {
                data.set(new AssertionError(path + ": " + errorMsg));
            }
        }, params);
        TestSupport.waitFor(() -> data.get() != null);
        if (data.get() instanceof AssertionError) {
            throw (AssertionError) data.get();
        }
        return data.get();
    }

    private JSONObject group() throws Exception {
        return (JSONObject) call("group/info", "GID", gid);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen));
        return controller.setup().get();
    }

    private GroupManageActivity openGroup() throws Exception {
        GroupModel model = com.alibaba.fastjson.JSON.parseObject(group().toString(), GroupModel.class);
        GroupManageActivity manage = open(GroupManageActivity.class, new Intent().putExtra("groupModel", model));
        GridView grid = manage.findViewById(R.id.cgv);
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == 4);
        return manage;
    }

    @Test
    public void groupIsRenamedFromItsScreen() throws Exception {
        GroupManageActivity manage = openGroup();
        manage.findViewById(R.id.rl_change_group_name).performClick();
        EditTagActivity edit = TestSupport.follow(EditTagActivity.class);
        EditText name = edit.findViewById(R.id.et_name);
        name.setText("");
        edit.findViewById(R.id.tv_done).performClick();
        TestSupport.waitForToast(edit.getString(R.string.ctrl_group_name_not_null));
        name.setText("Home");
        edit.findViewById(R.id.tv_done).performClick();
        TestSupport.waitFor(edit::isFinishing);
        assertEquals("Home", group().getString("GName"));
    }

    @Test
    public void creatorDeletesTheGroup() throws Exception {
        GroupManageActivity manage = openGroup();
        manage.findViewById(R.id.rl_group_remove).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_positive).performClick();
        TestSupport.waitFor(manage::isFinishing);
        assertFalse(call("group/list").toString().contains(gid));
    }

    @Test
    public void memberLeavesTheGroup() throws Exception {
        call("group/transfer", "GID", gid, "UID", friend);
        GroupManageActivity manage = openGroup();
        assertEquals(manage.getString(R.string.ctrl_group_quit), ((TextView) manage.findViewById(R.id.tv_group_remove)).getText().toString());
        manage.findViewById(R.id.rl_group_remove).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_positive).performClick();
        TestSupport.waitFor(manage::isFinishing);
        assertFalse(call("group/list").toString().contains(gid));
    }

    @Test
    public void ownerHandsTheGroupOver() throws Exception {
        GroupManageActivity manage = openGroup();
        manage.findViewById(R.id.rl_group_change).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        android.widget.ListView list = dialog.findViewById(R.id.lv_members);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        dialog.findViewById(R.id.tv_dialog_positive).performClick();
        TextView remove = manage.findViewById(R.id.tv_group_remove);
        TestSupport.waitFor(() -> manage.getString(R.string.ctrl_group_quit).equals(remove.getText().toString()));
        assertEquals(friend, group().getString("Creator"));
        assertEquals(android.view.View.GONE, openGroup().findViewById(R.id.rl_group_change).getVisibility());
    }

    @Test
    public void pinIsSentOnLeavingAndShownAgain() throws Exception {
        GroupModel model = com.alibaba.fastjson.JSON.parseObject(group().toString(), GroupModel.class);
        model.setGName("Old");
        ActivityController<GroupManageActivity> controller = Robolectric.buildActivity(GroupManageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupManageActivity.class).putExtra("groupModel", model)).setup();
        TextView title = controller.get().findViewById(R.id.tv_title_center);
        TestSupport.waitFor(() -> "Family".equals(title.getText().toString()));
        SlideSwitchView pin = controller.get().findViewById(R.id.sv_setting_up);
        assertFalse(pin.isChecked());
        pin.performClick();
        controller.pause().stop();
        TestSupport.waitFor(() -> {
            try {
                return group().getInt("Top") == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(((SlideSwitchView) openGroup().findViewById(R.id.sv_setting_up)).isChecked());
    }

    @Test
    public void groupCodeDecodesToTheGroupAndTheScanScreenJoinsIt() throws Exception {
        GroupManageActivity manage = openGroup();
        manage.findViewById(R.id.rl_change_group_qr).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        QRGroupActivity qr = TestSupport.follow(QRGroupActivity.class);
        ImageView image = qr.findViewById(R.id.iv_qr_code);
        TestSupport.waitFor(() -> image.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertTrue(text, text.startsWith("https://api.qrcode.example/g?GID=" + gid + "&"));

        String joiner = TestSupport.registerUser();
        V2AddByScanActivity scan = open(V2AddByScanActivity.class, new Intent().putExtra("GID", "GZXJ").putExtra("TYPE", 0));
        scan.findViewById(R.id.ll_scan).performClick();
        Intent capture = shadowOf(scan).getNextStartedActivityForResult().intent;
        shadowOf(scan).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("result", text).putExtra("code", 0));
        TestSupport.waitForToast(scan.getString(R.string.tip_join_sus));
        assertTrue(group().getJSONArray("Member").toString().contains(joiner));
    }

    @Test
    public void creatorRemovesMemberFromMemberInfo() throws Exception {
        MemberModel member = new MemberModel();
        member.setUID(friend);
        member.setName("Ann");
        MemberInfoActivity info = open(MemberInfoActivity.class, new Intent().putExtra("member", member)
                .putExtra("groupID", gid).putExtra("isCreator", true));
        assertEquals("Ann", ((TextView) info.findViewById(R.id.tv_name)).getText().toString());
        info.findViewById(R.id.rl_member_remove).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_positive).performClick();
        TestSupport.waitFor(info::isFinishing);
        assertEquals(2, group().getJSONArray("Member").length());
    }

    @Test
    public void memberTilesShowThePhoneAndIdTheServerHolds() throws Exception {
        // the friend's tile (the user's own, the watch, the friend, "add")
        GridView grid = openGroup().findViewById(R.id.cgv);
        grid.getAdapter().getView(2, null, grid).performClick();
        MemberInfoActivity info = TestSupport.follow(MemberInfoActivity.class);
        assertEquals(com.alreza.stubserver.ApiServer.shared().accounts.userById(friend).account, DeviceSettingsTest.text(info, R.id.tv_phone));
        assertEquals(friend, DeviceSettingsTest.text(info, R.id.tv_fang_id));

        // the watch's phone, saved in its info dialog, is in its tile when the group is opened again
        grid.getAdapter().getView(1, null, grid).performClick();
        DeviceInfoActivity2 watch = TestSupport.follow(DeviceInfoActivity2.class);
        assertEquals("ID:\n\n" + imei, DeviceSettingsTest.text(watch, R.id.tv_me_wid));
        assertEquals("Phone:\n\n", DeviceSettingsTest.text(watch, R.id.tv_me_id));
        watch.findViewById(R.id.rl_device_info).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_phone)).setText("13800000009");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitForToast(watch.getString(R.string.tip_ctrl_ok));
        GridView again = openGroup().findViewById(R.id.cgv);
        again.getAdapter().getView(1, null, again).performClick();
        assertEquals("Phone:\n\n13800000009", DeviceSettingsTest.text(TestSupport.follow(DeviceInfoActivity2.class), R.id.tv_me_id));
    }

    @Test
    public void watchRowOfTheDeviceListShowsItsIdAndNoPhone() throws Exception {
        Robolectric.buildActivity(Main.class).setup();
        String watch = group().getJSONArray("Member").getJSONObject(1).getString("UID");
        TestSupport.waitFor(() -> ContactDao.getInstance().getMember(watch) != null);
        ChatListActivity devices = open(ChatListActivity.class, new Intent().putExtra("from", ChatListActivity.Companion.getTypeDevice()));
        RecyclerView list = devices.findViewById(R.id.recyclerview);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        MemberInfoActivity info = TestSupport.follow(MemberInfoActivity.class);
        assertEquals(imei, DeviceSettingsTest.text(info, R.id.tv_fang_id));
        assertEquals(info.getString(R.string.tip_nobind_sim), DeviceSettingsTest.text(info, R.id.tv_phone));
    }

    @Test
    public void stealthIsLoadedSavedAndKept() throws Exception {
        StealthSettingActivity stealth = open(StealthSettingActivity.class, new Intent().putExtra("GID", gid));
        SlideSwitchView loc = stealth.findViewById(R.id.sv_loc_share);
        TestSupport.waitFor(loc::isChecked);
        SlideSwitchView foot = stealth.findViewById(R.id.sv_footprint_share);
        assertTrue(foot.isChecked());
        loc.performClick();
        assertFalse(foot.isChecked());
        stealth.findViewById(R.id.tv_function).performClick();
        TestSupport.waitFor(stealth::isFinishing);
        assertEquals(0, group().getInt("Auth"));
        StealthSettingActivity again = open(StealthSettingActivity.class, new Intent().putExtra("GID", gid));
        TestSupport.waitFor(() -> "00:00".equals(((TextView) again.findViewById(R.id.tv_start_time)).getText().toString()));
        assertFalse(((SlideSwitchView) again.findViewById(R.id.sv_loc_share)).isChecked());
    }

    @Test
    public void feedbackIsSentAndListed() throws Exception {
        FeedbackActivity feedback = open(FeedbackActivity.class, new Intent());
        ((EditText) feedback.findViewById(R.id.et_contact)).setText("ann@example.com");
        feedback.findViewById(R.id.rl_send).performClick();
        TestSupport.waitForToast(feedback.getString(R.string.tip_feed_back_str8));
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("The map is slow");
        feedback.findViewById(R.id.rl_send).performClick();
        TestSupport.waitFor(feedback::isFinishing);
        feedback.findViewById(R.id.tv_function).performClick();
        FeedbackListActivity list = TestSupport.follow(FeedbackListActivity.class);
        android.widget.ListView rows = list.findViewById(R.id.lv_advice);
        TestSupport.waitFor(() -> rows.getAdapter().getCount() == 1);
        TextView question = rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_question);
        assertEquals("The map is slow", question.getText().toString());
    }
}
