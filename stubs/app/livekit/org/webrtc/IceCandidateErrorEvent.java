// Stand-in for the LiveKit WebRTC engine (livekit.org.webrtc, whose natives are Android-only): an ICE candidate gathering error.
package livekit.org.webrtc;

public class IceCandidateErrorEvent {
    public final int errorCode;
    public final String url;
    public final String errorText;

    public IceCandidateErrorEvent(int errorCode, String url, String errorText) {
        this.errorCode = errorCode;
        this.url = url;
        this.errorText = errorText;
    }
}
