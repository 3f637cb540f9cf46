package uts.sdk.modules.xbWebrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.FrameLayout;

import java.util.Arrays;

import livekit.org.webrtc.SurfaceViewRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.alreza.xiaojian.AppTestRunner;
import org.robolectric.annotation.Config;

/** The host's example: a page shows the monitor player, plays the camera through the signalling endpoint, stops. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class XbWebrtcExampleTest {

    @Test
    public void playsThenStopsAndReleases() throws Exception {
        PlayerHost host = new PlayerHost();
        WebRtcMonitorPlayerByJs player = host.createPlayer("webrtc/offer");
        FrameLayout view = host.component.getHostView();
        assertTrue(view.getChildAt(0) instanceof SurfaceViewRenderer);
        assertEquals(0, player.getState().intValue());

        player.startByJs();
        PlayerHost.await(() -> player.getState().intValue() == 2);
        System.out.println("player " + host.playerId + " states " + host.states + ", stream " + player.getCurrentRemoteStream().id);
        assertEquals("camera", player.getCurrentRemoteStream().id);

        player.stopByJs();
        assertNull(player.getPeerConnection());
        player.destroyByJs();
        PlayerHost.idleFor(10);
        assertEquals(Arrays.asList(1, 2, 0), host.states);
        assertEquals(0, view.getChildCount());
    }
}
