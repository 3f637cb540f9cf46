// Stand-in for the LiveKit WebRTC engine (livekit.org.webrtc, whose natives are Android-only): the observer of
// creating and applying session descriptions.
package livekit.org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
