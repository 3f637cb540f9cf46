package com.alreza.device.ui.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.widget.ImageView;

import com.alreza.common.utils.FileUtils;
import com.alreza.device.DeviceTestSupport;
import com.alreza.device.R;
import com.alreza.xiaojian.AppTestRunner;
import com.alreza.xiaojian.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;

/** The remote camera: the device is asked for a photo, the photo it delivers is shown and saved. */
@RunWith(AppTestRunner.class)
public class DeviceCameraTest {

    @Test
    public void showsAndSavesThePhotoTheDeviceDelivered() throws Exception {
        TestSupport.freshStart();
        TestSupport.registerUser();
        String deviceId = DeviceTestSupport.bindDevice("Watch", "860000000000101");
        DeviceCameraActivity camera = Robolectric.buildActivity(DeviceCameraActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceCameraActivity.class).putExtra("deviceID", deviceId)).setup().get();

        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        String form = "IMEI=860000000000101&Img=" + URLEncoder.encode(Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP), "UTF-8");
        JSONObject delivered = DeviceTestSupport.deviceCall("device/photo", form);
        for (int i = 0; i < 100 && delivered.getInt("Code") != 0; i++) {
            Thread.sleep(50);
            delivered = DeviceTestSupport.deviceCall("device/photo", form);
        }
        assertEquals(0, delivered.getInt("Code"));

        ImageView shown = camera.findViewById(R.id.iv_camera);
        TestSupport.waitFor(() -> shown.getDrawable() != null);
        assertTrue(camera.findViewById(R.id.tv_save).isShown());

        File dir = new File(FileUtils.getImageDir());
        camera.findViewById(R.id.tv_save).performClick();
        TestSupport.waitFor(() -> dir.list() != null && dir.list().length == 1);
        assertNotNull(dir.list()[0]);
    }
}
