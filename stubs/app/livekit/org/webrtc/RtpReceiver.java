// Stand-in for the LiveKit WebRTC engine (livekit.org.webrtc, whose natives are Android-only): the receiving side of a transceiver.
package livekit.org.webrtc;

public class RtpReceiver {
    private MediaStreamTrack track;

    void setTrack(MediaStreamTrack track) {
        this.track = track;
    }

    public MediaStreamTrack track() {
        return track;
    }
}
