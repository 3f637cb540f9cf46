package com.alreza.xiaojian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alreza.common.base.BaseWebViewActivity;
import com.alreza.common.group.account.AccountHelper;
import com.alreza.common.manager.DataManager;
import com.alreza.common.model.user.MeInfo;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.storage.CookieStore;
import com.alreza.common.utils.FileUtils;
import com.alreza.main.ui.function.share.ShareLocationActivity;
import com.alreza.main.ui.login.LoginActivity;
import com.alreza.main.ui.me.MeInfoActivity;
import com.alreza.main.ui.me.setting.ActivityAbout;
import com.alreza.main.ui.me.setting.ActivityMeMore;
import com.alreza.main.ui.me.setting.LocFreqSettingActivity;
import com.alreza.main.ui.me.setting.MapSettingAcitivity;
import com.alreza.main.ui.me.setting.ModifyPwdActivity;
import com.alreza.main.ui.widget.EditMeActivity;
import com.alreza.stubserver.Accounts;
import com.alreza.stubserver.ApiServer;
import com.koushikdutta.async.http.AsyncHttpResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/** The Me tab's profile (main.ui.me.MeInfoActivity) and its "More" settings (ActivityMeMore). */
@RunWith(AppTestRunner.class)
public class MeTabTest {

    @Test
    public void profileShowsAndSavesNameAvatarSexAndBirthday() throws Exception {
        ApiServer server = TestSupport.freshStart();
        Accounts.User user = server.accounts.userById(TestSupport.registerUser());
        MeInfoActivity me = Robolectric.buildActivity(MeInfoActivity.class).setup().get();
        TextView birthday = me.findViewById(R.id.tv_bir);
        TestSupport.waitFor(() -> "2000-01-01".equals(birthday.getText().toString()));
        assertEquals("Ann", ((TextView) me.findViewById(R.id.tv_nickname)).getText().toString());

        me.findViewById(R.id.ll_nickname).performClick();
        EditMeActivity edit = TestSupport.follow(EditMeActivity.class);
        ((EditText) edit.findViewById(R.id.et_name)).setText("Bea");
        edit.findViewById(R.id.tv_done).performClick();
        TestSupport.waitFor(() -> "Bea".equals(user.nickname));

        me.findViewById(R.id.ll_gender).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        TestSupport.waitFor(() -> user.sex == 2);

        me.findViewById(R.id.ll_birthday).performClick();
        ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(com.alreza.common.R.id.np_year)).setValue(1990);
        ShadowDialog.getLatestDialog().findViewById(com.alreza.common.R.id.tv_select).performClick();
        TestSupport.waitFor(() -> "1990-01-01".equals(user.birthday));

        // the avatar from the gallery, through the cropper, uploaded
        me.findViewById(R.id.ll_avatar).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        File picked = FileUtils.getInstance().getFile("/cache/gallery.png");
        MeInfoTest.writePicture(picked);
        MeInfoTest.answer(me, new Intent().setData(Uri.fromFile(picked)));
        MeInfoTest.writePicture(FileUtils.getInstance().getFile("/cache/tempCrop.jpg"));
        MeInfoTest.answer(me, new Intent());
        TestSupport.waitForToast(me.getString(R.string.tip_avatar_upload_success));
        assertTrue(user.imgId, user.imgId.startsWith(server.getBaseUrl()));
        me.finish();

        // a phone that kept neither gets the sex and birthday from the server again
        DataManager.getInstance(me).setSex(0);
        DataManager.getInstance(me).setBirthday("");
        MeInfoActivity again = Robolectric.buildActivity(MeInfoActivity.class).setup().get();
        TextView shown = again.findViewById(R.id.tv_bir);
        TestSupport.waitFor(() -> "1990-01-01".equals(shown.getText().toString()));
        assertEquals("Bea", ((TextView) again.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals(again.getString(R.string.ctrl_personage_gender_female), ((TextView) again.findViewById(R.id.tv_gender)).getText().toString());
    }

    @Test
    public void moreSettingsOpenTheirScreensAndLogOut() throws Exception {
        TestSupport.freshStart();
        TestSupport.registerUser();
        ActivityMeMore more = Robolectric.buildActivity(ActivityMeMore.class).setup().get();
        Object[][] entries = {{R.id.rl_item_rpwd, ModifyPwdActivity.class}, {R.id.rl_freq, LocFreqSettingActivity.class},
                {R.id.rl_change_map, MapSettingAcitivity.class}, {R.id.rl_about, ActivityAbout.class},
                {R.id.rl_share, ShareLocationActivity.class}, {R.id.rl_item_help, BaseWebViewActivity.class},
                {R.id.rl_item_pro, BaseWebViewActivity.class}, {R.id.rl_item_pri_pro, BaseWebViewActivity.class}};
        for (Object[] entry : entries) {
            more.findViewById((Integer) entry[0]).performClick();
            TestSupport.nextStarted((Class<? extends Activity>) entry[1]);
        }

        String session = CookieStore.getInstance(more).getCookie();
        more.findViewById(R.id.ll_logout).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_positive) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_positive).performClick();
        TestSupport.waitFor(more::isFinishing);
        TestSupport.nextStarted(LoginActivity.class);
        assertFalse(AccountHelper.getInstance(more).isLoggedIn());

        // the server ended the session too: the old cookie is refused
        CookieStore.getInstance(more).setCookie(session);
        AtomicInteger refused = new AtomicInteger();
        AccountHelper.getInstance(more).getUserInfo(new ResponseCallback<MeInfo>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse response, int status, MeInfo data, String msgId, String msg) {
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse response, int status, String errorMsg, String errorCode, String rawResponse) {
                refused.set(status);
            }
        });
        TestSupport.waitFor(() -> refused.get() != 0);
    }

    /** In China the settings also offer deleting the account: refused without a session, then done. */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void deleteAccountRefusedWithoutSessionThenDone() throws Exception {
        ApiServer server = TestSupport.freshStart();
        String uid = TestSupport.registerUser();
        ActivityMeMore more = Robolectric.buildActivity(ActivityMeMore.class).setup().get();
        assertEquals(View.VISIBLE, more.findViewById(R.id.ll_zx).getVisibility());
        String session = CookieStore.getInstance(more).getCookie();

        CookieStore.getInstance(more).setCookie("");
        more.findViewById(R.id.ll_zx).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_positive).performClick();
        TestSupport.waitForToast("not logged in");
        assertFalse(more.isFinishing());

        CookieStore.getInstance(more).setCookie(session);
        more.findViewById(R.id.ll_zx).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_positive).performClick();
        TestSupport.waitFor(more::isFinishing);
        TestSupport.nextStarted(LoginActivity.class);
        assertEquals(null, server.accounts.userById(uid));
    }
}
