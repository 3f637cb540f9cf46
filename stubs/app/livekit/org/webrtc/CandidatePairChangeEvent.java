// Stand-in for the LiveKit WebRTC engine (livekit.org.webrtc, whose natives are Android-only): a change of the selected candidate pair.
package livekit.org.webrtc;

public class CandidatePairChangeEvent {
    public final IceCandidate local;
    public final IceCandidate remote;
    public final String reason;

    public CandidatePairChangeEvent(IceCandidate local, IceCandidate remote, String reason) {
        this.local = local;
        this.remote = remote;
        this.reason = reason;
    }
}
