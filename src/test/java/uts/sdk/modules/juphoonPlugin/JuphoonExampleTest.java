package uts.sdk.modules.juphoonPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.alreza.xiaojian.AppTestRunner;
import com.juphoon.cloud.JCCall;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.dcloud.uts.UTSAndroid;
import io.dcloud.uts.UTSCallback;
import io.dcloud.uts.UTSPromiseKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The host's example: a page loads the Juphoon module, checks its permissions, registers its state callback,
 * logs in, places a video call to a device, sees it answered with the video placed, and hangs up.
 */
@RunWith(AppTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h800dp-xxhdpi")
public class JuphoonExampleTest {

    @Test
    public void logsInCallsAndHangsUp() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        UTSAndroid.setUniActivity(page);
        assertFalse(UTSPromiseKt.toDeferred(IndexKt.checkAndRequestPermissions(true)).getCompleted());
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        assertTrue(UTSPromiseKt.toDeferred(IndexKt.checkAndRequestPermissions(true)).getCompleted());

        List<Number> codes = new ArrayList<>();
        IndexKt.onPageCallbacksByJs(new UTSCallback() {
            @Override
            public Object invoke(Object... args) {
                codes.add((Number) args[0]);
                return null;
            }
        });
        assertTrue(IndexKt.initCreateByJs("app-key", "token", "room-1", "user-1", "watch-1", 0));
        idleFor(100);
        assertEquals(Arrays.asList(1), codes);

        IndexKt.invitationCallByJs(2, 1);
        idleFor(JCCall.RING_MILLIS + 100);
        assertEquals(Arrays.asList(1, 2), codes);
        FrameLayout video = (FrameLayout) IndexKt.getPopupWindowBox().getContentView();
        assertEquals(2, video.getChildCount());
        assertTrue(video.getChildAt(1) instanceof SurfaceView);

        IndexKt.callEndByJs(null, null);
        idleFor(100);
        System.out.println("page callback codes " + codes);
        assertEquals(Arrays.asList(1, 2, 3), codes);
        assertTrue(IndexKt.onUninitializeByJs());
        idleFor(100);
        assertNull(IndexKt.getPopupWindowBox());
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
