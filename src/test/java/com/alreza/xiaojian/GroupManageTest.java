package com.alreza.xiaojian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alreza.common.api.client.ApiClient;
import com.alreza.common.db.model.MemberModel;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.widget.SlideSwitchView;
import com.alreza.main.ui.menu.MemberInfoActivity;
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

    /** A friend and the user; the user's group "Family" holds a device and the friend. */
    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
        friend = TestSupport.registerUser();
        me = TestSupport.registerUser();
        TestSupport.bindDevices("Grandpa", "8611100000000" + (10 + devices++));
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
