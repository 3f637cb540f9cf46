// Stand-in for the LiveKit WebRTC engine (livekit.org.webrtc, whose natives are Android-only): the video decoder factory.
package livekit.org.webrtc;

public class DefaultVideoDecoderFactory {
    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
    }
}
