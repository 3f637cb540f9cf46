// Stand-in for the Juphoon cloud SDK's media device (com.juphoon.cloud.JCMediaDevice): microphone, speaker and
// camera switches, kept as states (no audio or video is captured), and the video canvases of calls.
package com.juphoon.cloud;

public class JCMediaDevice {
    public static final int CAMERA_FRONT = 1;
    public static final int CAMERA_BACK = 2;

    public static class AudioParam {
        public String audioInputDevice;
    }

    private static JCMediaDevice instance;

    final JCClient client;
    private final JCMediaDeviceCallback callback;
    private final AudioParam audioParam = new AudioParam();
    private boolean audioStarted;
    private boolean cameraOpen;
    private boolean speakerOn;
    private int camera = CAMERA_FRONT;

    private JCMediaDevice(JCClient client, JCMediaDeviceCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    public static JCMediaDevice create(JCClient client, JCMediaDeviceCallback callback) {
        instance = new JCMediaDevice(client, callback);
        return instance;
    }

    public static void destroy() {
        instance = null;
    }

    public AudioParam getAudioParam() {
        return audioParam;
    }

    public boolean startAudio() {
        audioStarted = true;
        return true;
    }

    public boolean stopAudio() {
        audioStarted = false;
        return true;
    }

    public boolean startCamera() {
        cameraOpen = true;
        return true;
    }

    public boolean stopCamera() {
        cameraOpen = false;
        return true;
    }

    public boolean switchCamera() {
        camera = camera == CAMERA_FRONT ? CAMERA_BACK : CAMERA_FRONT;
        JCClient.main.post(callback::onCameraUpdate);
        return true;
    }

    public boolean enableSpeaker(boolean enable) {
        speakerOn = enable;
        return true;
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }

    /** A canvas rendering the video source (a user id, or the camera); its view is placed by the caller. */
    JCMediaDeviceVideoCanvas startVideo(String source) {
        JCMediaDeviceVideoCanvas canvas = new JCMediaDeviceVideoCanvas(client.context, source);
        JCClient.main.post(() -> callback.onRenderStart(canvas));
        return canvas;
    }

    public void stopVideo(JCMediaDeviceVideoCanvas canvas) {
        canvas.stopped = true;
    }
}
