// Stand-in for the LiveKit WebRTC engine (livekit.org.webrtc, whose natives are Android-only): a remote audio track.
package livekit.org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id) {
        super(id, "audio");
    }
}
