// Stand-in for the LiveKit WebRTC engine (livekit.org.webrtc, whose natives are Android-only): the EGL context that renderers and
// codecs share (a plain object here: nothing is drawn).
package livekit.org.webrtc;

public class EglBase {

    /** The shareable context of an EglBase. */
    public interface Context {
    }

    private final Context context = new Context() {
    };
    private boolean released;

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        if (released) {
            throw new IllegalStateException("EglBase released");
        }
        return context;
    }

    public void release() {
        released = true;
    }
}
