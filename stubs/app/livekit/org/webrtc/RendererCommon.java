// Stand-in for the LiveKit WebRTC engine (livekit.org.webrtc, whose natives are Android-only): renderer options.
package livekit.org.webrtc;

public class RendererCommon {

    public enum ScalingType {
        SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED
    }

    /** Callbacks from a renderer about its frames. */
    public interface RendererEvents {
    }
}
