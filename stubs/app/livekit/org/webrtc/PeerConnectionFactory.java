// Stand-in for the LiveKit WebRTC engine (livekit.org.webrtc, whose natives are Android-only): the factory of peer connections.
package livekit.org.webrtc;

import android.content.Context;

public class PeerConnectionFactory {

    public static class InitializationOptions {
        final Context applicationContext;

        InitializationOptions(Context applicationContext) {
            this.applicationContext = applicationContext;
        }

        public static Builder builder(Context applicationContext) {
            return new Builder(applicationContext);
        }

        public static class Builder {
            private final Context applicationContext;

            Builder(Context applicationContext) {
                this.applicationContext = applicationContext;
            }

            public Builder setEnableInternalTracer(boolean enable) {
                return this;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions(applicationContext);
            }
        }
    }

    public static class Builder {
        Builder() {
        }

        public Builder setVideoEncoderFactory(DefaultVideoEncoderFactory factory) {
            return this;
        }

        public Builder setVideoDecoderFactory(DefaultVideoDecoderFactory factory) {
            return this;
        }

        public PeerConnectionFactory createPeerConnectionFactory() {
            if (!initialized) {
                throw new IllegalStateException("PeerConnectionFactory.initialize was not called");
            }
            return new PeerConnectionFactory();
        }
    }

    private static volatile boolean initialized;

    public static void initialize(InitializationOptions options) {
        if (options.applicationContext == null) {
            throw new IllegalArgumentException("applicationContext is null");
        }
        initialized = true;
    }

    public static Builder builder() {
        return new Builder();
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration config, PeerConnection.Observer observer) {
        return new PeerConnection(config, observer);
    }

    /** Nothing native to free here. */
    public void dispose() {
    }
}
