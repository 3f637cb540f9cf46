// Stand-in for the LiveKit WebRTC engine (livekit.org.webrtc, whose natives are Android-only): constraints for createOffer.
package livekit.org.webrtc;

public class MediaConstraints {
}
