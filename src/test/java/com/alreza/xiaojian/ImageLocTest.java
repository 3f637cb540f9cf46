package com.alreza.xiaojian;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alreza.chat.ui.msg.FenceMsgActivity;
import com.alreza.common.dialog.SOSDialog;
import com.alreza.common.group.MessageController;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.preference.UserPreference;
import com.alreza.main.ui.function.imageloc.ImageLocActivity;
import com.alreza.main.ui.function.imageloc.ImageLocImageActivity;
import com.alreza.main.ui.vip.V2VIPBuyActivity;
import com.alreza.stubserver.ApiServer;
import com.alreza.xiaojian.ui.Main;
import com.koushikdutta.async.http.AsyncHttpResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/** Image location (the route /main/fun/imageloc): VIP only; a picture from the gallery, its share, where it was opened as a message. */
@RunWith(AppTestRunner.class)
public class ImageLocTest {

    @Test
    public void picksAPictureSharesItAndShowsWhereItWasOpened() throws Exception {
        ApiServer server = TestSupport.freshStart();
        TestSupport.registerUser();
        Application app = RuntimeEnvironment.getApplication();
        ImageLocImageActivity pick = Robolectric.buildActivity(ImageLocImageActivity.class).setup().get();
        pick.findViewById(R.id.rl_image).performClick();
        SOSDialog notVip = TestSupport.follow(SOSDialog.class);
        notVip.findViewById(R.id.tv_sos_stop).performClick();
        assertEquals("location_photo", TestSupport.nextStarted(V2VIPBuyActivity.class).getStringExtra("csource"));

        UserPreference.getInstance(app).setVIP(1);
        File picture = new File(app.getFilesDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        pick.findViewById(R.id.rl_image).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), pick.getString(R.string.ctrl_setting_avatar_from_grallery));
        Intent gallery = shadowOf(pick).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(pick).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        TestSupport.waitFor(pick::isFinishing);

        ImageLocActivity image = TestSupport.follow(ImageLocActivity.class);
        image.findViewById(R.id.bt_share).performClick();
        AtomicReference<Intent> chooser = new AtomicReference<>();
        TestSupport.waitFor(() -> {
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_CHOOSER.equals(started.getAction())) {
                    chooser.set(started);
                }
            }
            return chooser.get() != null;
        });
        String text = ((Intent) chooser.get().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        String shareId = text.substring(text.indexOf("?ID=") + 4);

        // The shared page is opened somewhere: it sends the phone's place
        HttpURLConnection page = (HttpURLConnection) new URL(server.getBaseUrl() + "imageLoc/visit").openConnection();
        page.setDoOutput(true);
        try (OutputStream out = page.getOutputStream()) {
            out.write(("ShareID=" + shareId + "&Lat=31.25&Lon=121.49&Radius=30&Pro=Shanghai&City=Shanghai&Dist=Huangpu&Str=Park Road")
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, page.getResponseCode());

        AtomicReference<String> msgId = new AtomicReference<>();
        MessageController.getInstance(app).requestMessages(new ResponseCallback<JSONArray>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse response, int status, JSONArray data, String id, String msg) {
                JSONObject last = data.optJSONObject(data.length() - 1);
                msgId.set(last.optInt("Action") == 25 ? last.optString("myId") : "");
            }
        });
        TestSupport.waitFor(() -> msgId.get() != null);
        sun.mappal.Config.setMode(1);
        FenceMsgActivity.Companion.start(Robolectric.buildActivity(Main.class).setup().get(), msgId.get());
        FenceMsgActivity message = TestSupport.follow(FenceMsgActivity.class);
        TestSupport.waitFor(() -> text(message, R.id.tv_Position_Msg).equals("ShanghaiShanghaiHuangpuPark Road"));
        assertEquals(message.getString(R.string.vip_tip_image_loc_sus), text(message, R.id.tv_what));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void click(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            click(((ViewGroup) view).getChildAt(i), text);
        }
    }
}
