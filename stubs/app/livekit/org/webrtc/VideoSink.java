// Stand-in for the LiveKit WebRTC engine (livekit.org.webrtc, whose natives are Android-only): where a video track's frames go.
package livekit.org.webrtc;

public interface VideoSink {
}
