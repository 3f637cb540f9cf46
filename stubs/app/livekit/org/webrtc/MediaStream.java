// Stand-in for the LiveKit WebRTC engine (livekit.org.webrtc, whose natives are Android-only): a remote stream and its tracks.
package livekit.org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaStream {
    public final String id;
    public final List<AudioTrack> audioTracks = new ArrayList<>();
    public final List<VideoTrack> videoTracks = new ArrayList<>();

    MediaStream(String id) {
        this.id = id;
    }
}
