package com.alreza.xiaojian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alreza.common.manager.DataManager;
import com.alreza.common.utils.FileUtils;
import com.alreza.main.ui.menu.MeInfoActivity;
import com.alreza.main.ui.widget.EditMeActivity;
import com.alreza.stubserver.Accounts;
import com.alreza.stubserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** My info: name, signature, sex, birthday and avatar edited, kept by the API server and shown again. */
@RunWith(AppTestRunner.class)
public class MeInfoTest {

    private static MeInfoActivity open() {
        ARouter.getInstance().build("/main/meInfo").navigation();
        return TestSupport.follow(MeInfoActivity.class);
    }

    static void writePicture(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The result the other app (gallery, cropper) gives to the screen's last request. */
    static void answer(Activity screen, Intent data) {
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, data);
    }

    @Test
    public void profileIsEditedSavedAndShownAgain() throws Exception {
        ApiServer server = TestSupport.freshStart();
        Accounts.User user = server.accounts.userById(TestSupport.registerUser());
        MeInfoActivity me = open();
        TextView birthday = me.findViewById(R.id.tv_bir);
        TestSupport.waitFor(() -> "2000-01-01".equals(birthday.getText().toString()));

        me.findViewById(R.id.ll_nickname).performClick();
        EditMeActivity edit = TestSupport.follow(EditMeActivity.class);
        EditText name = edit.findViewById(R.id.et_name);
        name.setText(" ");
        edit.findViewById(R.id.tv_done).performClick();
        TestSupport.waitForToast(edit.getString(R.string.tip_nickname_cannot_empty));
        name.setText("Bea");
        edit.findViewById(R.id.tv_done).performClick();
        TestSupport.waitFor(edit::isFinishing);
        assertEquals("Bea", user.nickname);

        me.findViewById(R.id.ll_gender).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        TestSupport.waitFor(() -> user.sex == 2);

        me.findViewById(R.id.ll_birthday).performClick();
        ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(com.alreza.common.R.id.np_year)).setValue(1990);
        ShadowDialog.getLatestDialog().findViewById(com.alreza.common.R.id.tv_select).performClick();
        TestSupport.waitFor(() -> "1990-01-01".equals(user.birthday));

        me.findViewById(R.id.ll_avatar).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
        writePicture(picked);
        answer(me, new Intent().setData(Uri.fromFile(picked)));
        writePicture(FileUtils.getInstance().getFile("/cache/picker_crop.jpg"));
        answer(me, new Intent());
        TestSupport.waitForToast(me.getString(R.string.tip_avatar_upload_success));
        assertTrue(user.imgId, user.imgId.startsWith(server.getBaseUrl()));
        me.finish();

        // On a phone that kept neither, the sex and birthday come back from the server.
        DataManager.getInstance(me).setSex(0);
        DataManager.getInstance(me).setBirthday("");
        MeInfoActivity again = open();
        TextView shownBirthday = again.findViewById(R.id.tv_bir);
        TestSupport.waitFor(() -> "1990-01-01".equals(shownBirthday.getText().toString()));
        assertEquals("Bea", ((TextView) again.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals(again.getString(R.string.ctrl_personage_gender_female), ((TextView) again.findViewById(R.id.tv_gender)).getText().toString());
        assertEquals(user.imgId, DataManager.getInstance(me).getAvatarUrl());
    }
}
