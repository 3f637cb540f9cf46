package uts.sdk.modules.xbWebrtc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.alreza.stubserver.ApiServer;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import kotlin.Unit;
import org.robolectric.Robolectric;

/** Does the uni-app host's part: a page with the webrtc player component, then the JS-facing player on its tag. */
final class PlayerHost {
    final ApiServer server;
    final Activity activity;
    final WebrtcPlayerViewComponent component;
    final List<Integer> states = new ArrayList<>();
    final List<String> errors = new ArrayList<>();
    String playerId;

    PlayerHost() throws IOException {
        server = ApiServer.shared();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AbsComponentData<Object> data = new AbsComponentData<>();
        data.getAttrs().put("slotKey", "cam-1");
        data.getEvents().put("playerCallback", detail -> playerId = (String) ((java.util.Map<?, ?>) detail).get("playerId"));
        FrameLayout content = activity.findViewById(android.R.id.content);
        component = new WebrtcPlayerViewComponent(new UniSDKInstance(activity), new AbsVContainer<>(content), data);
        component.createView();
        idleFor(100);
    }

    /** The page's JS creates the player for the tag the component reported, with the signalling URL. */
    WebRtcMonitorPlayerByJs createPlayer(String path) {
        WebRtcMonitorPlayerByJs player = new WebRtcMonitorPlayerByJs(playerId, server.getBaseUrl() + path);
        player.setOnStateChanged(s -> {
            if (states.isEmpty() || states.get(states.size() - 1) != s.intValue()) {
                states.add(s.intValue());
            }
            return Unit.INSTANCE;
        });
        player.setOnErrorCallback(msg -> {
            errors.add(msg);
            return Unit.INSTANCE;
        });
        idleFor(100);
        return player;
    }

    WebRtcMonitorPlayerByJs startPlaying() {
        WebRtcMonitorPlayerByJs player = createPlayer("webrtc/offer");
        player.startByJs();
        await(() -> player.getState().intValue() == 2);
        return player;
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds; HTTP answers arrive from a worker thread. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
