// Stand-in for the LiveKit WebRTC engine (livekit.org.webrtc, whose natives are Android-only): a peer connection.
// It writes an SDP offer from its transceivers and data channels; applying an answer checks it against that
// offer, then reports the connection as up, the answer's sending tracks (grouped by their a=msid stream) and
// opens the data channels, all through the observers. No media flows.
package livekit.org.webrtc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class PeerConnection {

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, CLOSED }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum SdpSemantics { PLAN_B, UNIFIED_PLAN }

    public static class IceServer {
        public final String url;

        IceServer(String url) {
            this.url = url;
        }

        public static Builder builder(String url) {
            return new Builder(url);
        }

        public static class Builder {
            private final String url;

            Builder(String url) {
                this.url = url;
            }

            public IceServer createIceServer() {
                return new IceServer(url);
            }
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        default void onStandardizedIceConnectionChange(IceConnectionState newState) {
        }

        default void onConnectionChange(PeerConnectionState newState) {
        }

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        default void onIceCandidateError(IceCandidateErrorEvent event) {
        }

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        default void onSelectedCandidatePairChanged(CandidatePairChangeEvent event) {
        }

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        }

        default void onTrack(RtpTransceiver transceiver) {
        }

        default void onRemoveTrack(RtpReceiver receiver) {
        }
    }

    private final Observer observer;
    private final List<RtpTransceiver> transceivers = new ArrayList<>();
    private final List<DataChannel> dataChannels = new ArrayList<>();
    private final Random random = new Random();
    private SessionDescription localDescription;
    private boolean closed;

    PeerConnection(RTCConfiguration config, Observer observer) {
        this.observer = observer;
    }

    public RtpTransceiver addTransceiver(MediaStreamTrack.MediaType mediaType, RtpTransceiver.RtpTransceiverInit init) {
        checkOpen();
        RtpTransceiver transceiver = new RtpTransceiver(mediaType, init.direction, String.valueOf(transceivers.size()));
        transceivers.add(transceiver);
        return transceiver;
    }

    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        checkOpen();
        DataChannel channel = new DataChannel(label);
        dataChannels.add(channel);
        return channel;
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (closed) {
            sdpObserver.onCreateFailure("PeerConnection is closed");
            return;
        }
        List<String> mids = new ArrayList<>();
        StringBuilder media = new StringBuilder();
        String ufrag = token(8);
        String pwd = token(24);
        String fingerprint = fingerprint();
        for (RtpTransceiver t : transceivers) {
            boolean video = t.mediaType == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO;
            media.append(video ? "m=video 9 UDP/TLS/RTP/SAVPF 96" : "m=audio 9 UDP/TLS/RTP/SAVPF 8").append("\r\n");
            appendTransport(media, ufrag, pwd, fingerprint, t.mid);
            media.append("a=").append(direction(t.direction)).append("\r\n");
            media.append(video ? "a=rtpmap:96 H264/90000" : "a=rtpmap:8 PCMA/8000").append("\r\n");
            mids.add(t.mid);
        }
        if (!dataChannels.isEmpty()) {
            String mid = String.valueOf(transceivers.size());
            media.append("m=application 9 UDP/DTLS/SCTP webrtc-datachannel\r\n");
            appendTransport(media, ufrag, pwd, fingerprint, mid);
            media.append("a=sctp-port:5000\r\n");
            mids.add(mid);
        }
        String sdp = "v=0\r\n"
                + "o=- " + Math.abs(random.nextLong()) + " 2 IN IP4 127.0.0.1\r\n"
                + "s=-\r\n"
                + "t=0 0\r\n"
                + "a=group:BUNDLE " + String.join(" ", mids) + "\r\n"
                + "a=msid-semantic: WMS\r\n"
                + media;
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp));
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        if (closed) {
            sdpObserver.onSetFailure("PeerConnection is closed");
            return;
        }
        if (sdp.type != SessionDescription.Type.OFFER || !sdp.description.startsWith("v=0")) {
            sdpObserver.onSetFailure("Only a local offer can be applied");
            return;
        }
        localDescription = sdp;
        observer.onSignalingChange(SignalingState.HAVE_LOCAL_OFFER);
        sdpObserver.onSetSuccess();
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        observer.onIceCandidate(new IceCandidate("0", 0, "candidate:1 1 udp 2122260223 127.0.0.1 9 typ host"));
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        if (closed) {
            sdpObserver.onSetFailure("PeerConnection is closed");
            return;
        }
        if (localDescription == null) {
            sdpObserver.onSetFailure("Called in wrong state: no local offer");
            return;
        }
        List<Map<String, List<String>>> offer = sections(localDescription.description);
        List<Map<String, List<String>>> answer = sections(sdp.description);
        if (sdp.type != SessionDescription.Type.ANSWER || !sdp.description.startsWith("v=0") || answer.size() != offer.size()) {
            sdpObserver.onSetFailure("Failed to parse the answer, or its m-lines do not match the offer");
            return;
        }
        for (int i = 0; i < offer.size(); i++) {
            if (!kind(offer.get(i)).equals(kind(answer.get(i))) || !first(offer.get(i), "a=mid:").equals(first(answer.get(i), "a=mid:"))) {
                sdpObserver.onSetFailure("The answer's m-line " + i + " does not match the offer");
                return;
            }
        }
        observer.onSignalingChange(SignalingState.STABLE);
        sdpObserver.onSetSuccess();

        observer.onIceConnectionChange(IceConnectionState.CHECKING);
        observer.onConnectionChange(PeerConnectionState.CONNECTING);
        observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        observer.onStandardizedIceConnectionChange(IceConnectionState.CONNECTED);
        observer.onConnectionChange(PeerConnectionState.CONNECTED);

        Map<String, MediaStream> streams = new LinkedHashMap<>();
        List<RtpTransceiver> receiving = new ArrayList<>();
        List<MediaStream> streamOf = new ArrayList<>();
        int t = 0;
        for (Map<String, List<String>> section : answer) {
            String kind = kind(section);
            if (kind.equals("application")) {
                continue;
            }
            RtpTransceiver transceiver = transceivers.get(t++);
            boolean sending = section.containsKey("a=sendonly") || section.containsKey("a=sendrecv");
            if (!sending || transceiver.direction == RtpTransceiver.RtpTransceiverDirection.SEND_ONLY) {
                continue;
            }
            String[] msid = first(section, "a=msid:").split(" ");
            String streamId = msid[0].isEmpty() ? "stream-" + transceiver.mid : msid[0];
            String trackId = msid.length > 1 ? msid[1] : kind + "-" + transceiver.mid;
            MediaStream stream = streams.get(streamId);
            if (stream == null) {
                stream = new MediaStream(streamId);
                streams.put(streamId, stream);
            }
            if (kind.equals("video")) {
                VideoTrack track = new VideoTrack(trackId);
                stream.videoTracks.add(track);
                transceiver.getReceiver().setTrack(track);
            } else {
                AudioTrack track = new AudioTrack(trackId);
                stream.audioTracks.add(track);
                transceiver.getReceiver().setTrack(track);
            }
            receiving.add(transceiver);
            streamOf.add(stream);
        }
        for (int i = 0; i < receiving.size() && !closed; i++) {
            observer.onAddTrack(receiving.get(i).getReceiver(), new MediaStream[] {streamOf.get(i)});
            observer.onTrack(receiving.get(i));
        }
        boolean sctp = false;
        for (Map<String, List<String>> section : answer) {
            sctp |= kind(section).equals("application") && section.containsKey("a=sctp-port:");
        }
        for (DataChannel channel : new ArrayList<>(dataChannels)) {
            if (sctp && !closed) {
                channel.setState(DataChannel.State.OPEN);
            }
        }
    }

    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        for (DataChannel channel : dataChannels) {
            channel.setState(DataChannel.State.CLOSED);
        }
    }

    /** Nothing native to free here: closes the connection. */
    public void dispose() {
        close();
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("PeerConnection is closed");
        }
    }

    private void appendTransport(StringBuilder sb, String ufrag, String pwd, String fingerprint, String mid) {
        sb.append("c=IN IP4 0.0.0.0\r\n")
                .append("a=ice-ufrag:").append(ufrag).append("\r\n")
                .append("a=ice-pwd:").append(pwd).append("\r\n")
                .append("a=fingerprint:sha-256 ").append(fingerprint).append("\r\n")
                .append("a=setup:actpass\r\n")
                .append("a=mid:").append(mid).append("\r\n");
    }

    private static String direction(RtpTransceiver.RtpTransceiverDirection d) {
        return d.name().replace("_", "").toLowerCase(Locale.US);
    }

    private String token(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private String fingerprint() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            sb.append(i == 0 ? "" : ":").append(String.format(Locale.US, "%02X", random.nextInt(256)));
        }
        return sb.toString();
    }

    /** Splits an SDP into its m-sections; each maps a line's key ("m=", "a=mid:", "a=recvonly") to its values. */
    private static List<Map<String, List<String>>> sections(String sdp) {
        List<Map<String, List<String>>> result = new ArrayList<>();
        Map<String, List<String>> current = null;
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) {
                current = new LinkedHashMap<>();
                result.add(current);
            }
            if (current == null || line.length() < 2) {
                continue;
            }
            int colon = line.indexOf(':');
            int cut = line.startsWith("a=") ? (colon < 0 ? line.length() : colon + 1) : 2;
            current.computeIfAbsent(line.substring(0, cut), k -> new ArrayList<>()).add(line.substring(cut));
        }
        return result;
    }

    private static String kind(Map<String, List<String>> section) {
        return first(section, "m=").split(" ")[0];
    }

    private static String first(Map<String, List<String>> section, String key) {
        List<String> values = section.get(key);
        return values == null || values.isEmpty() ? "" : values.get(0);
    }
}
