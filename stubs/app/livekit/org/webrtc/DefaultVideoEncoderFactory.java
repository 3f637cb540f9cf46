// Stand-in for the LiveKit WebRTC engine (livekit.org.webrtc, whose natives are Android-only): the video encoder factory.
package livekit.org.webrtc;

public class DefaultVideoEncoderFactory {
    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {
    }
}
