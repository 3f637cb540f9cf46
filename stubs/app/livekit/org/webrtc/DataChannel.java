// Stand-in for the LiveKit WebRTC engine (livekit.org.webrtc, whose natives are Android-only): an SCTP data channel.
// It opens when the remote answer accepts the application m-line; what it sends is kept as what the remote
// end (the device) received.
package livekit.org.webrtc;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class DataChannel {

    public static class Init {
        public boolean ordered = true;
        public String protocol = "";
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }

    public enum State {
        CONNECTING, OPEN, CLOSING, CLOSED
    }

    private final String label;
    private volatile State state = State.CONNECTING;
    private volatile Observer observer;
    private final List<Buffer> received = new ArrayList<>();

    DataChannel(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }

    public State state() {
        return state;
    }

    public void registerObserver(Observer observer) {
        this.observer = observer;
    }

    public void unregisterObserver() {
        this.observer = null;
    }

    public boolean send(Buffer buffer) {
        if (state != State.OPEN) {
            return false;
        }
        ByteBuffer copy = ByteBuffer.allocate(buffer.data.remaining());
        copy.put(buffer.data.duplicate()).flip();
        synchronized (received) {
            received.add(new Buffer(copy, buffer.binary));
        }
        return true;
    }

    /** What the remote end has received over this channel, in order. */
    public List<Buffer> remoteReceived() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void close() {
        setState(State.CLOSED);
    }

    /** Nothing native to free here: closes the channel. */
    public void dispose() {
        close();
    }

    void setState(State newState) {
        if (state == newState || state == State.CLOSED) {
            return;
        }
        state = newState;
        Observer current = observer;
        if (current != null) {
            current.onStateChange();
        }
    }
}
