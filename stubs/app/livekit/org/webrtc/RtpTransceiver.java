// Stand-in for the LiveKit WebRTC engine (livekit.org.webrtc, whose natives are Android-only): one m-line's sender/receiver pair.
package livekit.org.webrtc;

public class RtpTransceiver {

    public enum RtpTransceiverDirection {
        SEND_RECV, SEND_ONLY, RECV_ONLY, INACTIVE
    }

    public static final class RtpTransceiverInit {
        final RtpTransceiverDirection direction;

        public RtpTransceiverInit(RtpTransceiverDirection direction) {
            this.direction = direction;
        }
    }

    final MediaStreamTrack.MediaType mediaType;
    final RtpTransceiverDirection direction;
    final String mid;
    private final RtpReceiver receiver = new RtpReceiver();

    RtpTransceiver(MediaStreamTrack.MediaType mediaType, RtpTransceiverDirection direction, String mid) {
        this.mediaType = mediaType;
        this.direction = direction;
        this.mid = mid;
    }

    public RtpReceiver getReceiver() {
        return receiver;
    }
}
