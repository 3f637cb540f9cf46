package com.alreza.xiaojian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alreza.common.model.device.DeviceModel;
import com.alreza.device.ui.im.CallManager;
import com.alreza.device.ui.im.VideoCallActivity;
import com.alreza.device.ui.im.VoiceCallActivity;
import com.juphoon.cloud.JCCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Voice and video calls to a device, started as the device screen starts them. */
@RunWith(AppTestRunner.class)
public class CallTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
    }

    static DeviceModel device(String sim) {
        DeviceModel device = new DeviceModel();
        device.setDeviceID("860000000000012");
        device.setName("Watch");
        device.setSIM(sim);
        return device;
    }

    private static <T extends Activity> T call(Class<T> screen, DeviceModel device) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("device", device).putExtra("isComingCall", false);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String state(Activity screen) {
        return ((TextView) screen.findViewById(com.alreza.device.R.id.tv_call_state)).getText().toString();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void voiceCallIsAnsweredThenHungUp() throws Exception {
        TestSupport.registerUser();
        VoiceCallActivity screen = call(VoiceCallActivity.class, device("13900000001"));
        idleFor(10);
        assertEquals("Calling…", state(screen));

        idleFor(JCCall.RING_MILLIS);
        assertEquals("Talking", state(screen));
        assertEquals(View.VISIBLE, screen.findViewById(com.alreza.device.R.id.chronometer).getVisibility());
        CallManager calls = CallManager.getInstance(screen);
        screen.findViewById(com.alreza.device.R.id.iv_mute).performClick();
        screen.findViewById(com.alreza.device.R.id.iv_handsfree).performClick();
        assertTrue(calls.getActiveCallItem().getMicrophoneMute());
        assertTrue(calls.getMediaDevice().isSpeakerOn());

        screen.findViewById(com.alreza.device.R.id.btn_hangup_call).performClick();
        idleFor(10);
        assertEquals("Call ended", state(screen));
        idleFor(1500);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void deviceWithoutNumberOrAccountNotLoggedInIsRefused() throws Exception {
        VoiceCallActivity screen = call(VoiceCallActivity.class, device("13900000001"));
        idleFor(10);
        assertEquals("Your account is not logged in to calls", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        TestSupport.registerUser();
        screen = call(VoiceCallActivity.class, device(""));
        idleFor(10);
        assertEquals("The device has no phone number and cannot be called", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void videoCallPlacesBothVideos() throws Exception {
        TestSupport.registerUser();
        VideoCallActivity screen = call(VideoCallActivity.class, device("13900000001"));
        idleFor(10);
        assertEquals("Calling…", state(screen));
        FrameLayout remote = screen.findViewById(com.alreza.device.R.id.fl_remote_video);
        FrameLayout local = screen.findViewById(com.alreza.device.R.id.fl_local_video);
        assertEquals(0, remote.getChildCount());

        idleFor(JCCall.RING_MILLIS);
        assertEquals("Talking", state(screen));
        assertTrue(remote.getChildAt(0) instanceof SurfaceView);
        assertTrue(local.getChildAt(0) instanceof SurfaceView);

        screen.findViewById(com.alreza.device.R.id.btn_hangup_call).performClick();
        idleFor(10);
        assertEquals("Call ended", state(screen));
        assertEquals(0, remote.getChildCount());
    }
}
