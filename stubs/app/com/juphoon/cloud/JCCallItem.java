// Stand-in for the Juphoon cloud SDK's call (com.juphoon.cloud.JCCallItem): one call with its peer, direction,
// state and media, and the canvases of its two videos.
package com.juphoon.cloud;

public class JCCallItem {
    public static final int DIRECTION_IN = 0;
    public static final int DIRECTION_OUT = 1;

    public static final int STATE_INIT = 0;
    public static final int STATE_PENDING = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_TALKING = 3;
    public static final int STATE_OK = 4;
    public static final int STATE_CANCEL = 5;

    /** What changed in an update. */
    public static class ChangeParam {
        public boolean state;
        public boolean mute;
    }

    private final JCMediaDevice device;
    private final String userId;
    private final int direction;
    private final boolean video;
    int state = STATE_INIT;
    boolean microphoneMute;
    boolean uploadVideoStreamOther;
    private JCMediaDeviceVideoCanvas selfCanvas;
    private JCMediaDeviceVideoCanvas otherCanvas;

    JCCallItem(JCMediaDevice device, String userId, int direction, boolean video) {
        this.device = device;
        this.userId = userId;
        this.direction = direction;
        this.video = video;
    }

    public int getDirection() {
        return direction;
    }

    public boolean getVideo() {
        return video;
    }

    public int getState() {
        return state;
    }

    public boolean getMicrophoneMute() {
        return microphoneMute;
    }

    /** Whether the peer sends video: once a video call is talking. */
    public boolean getUploadVideoStreamOther() {
        return uploadVideoStreamOther;
    }

    public JCMediaDeviceVideoCanvas startSelfVideo(int renderType) {
        if (selfCanvas == null) {
            selfCanvas = device.startVideo("camera");
        }
        return selfCanvas;
    }

    public void stopSelfVideo() {
        if (selfCanvas != null) {
            device.stopVideo(selfCanvas);
            selfCanvas = null;
        }
    }

    public JCMediaDeviceVideoCanvas startOtherVideo(int renderType) {
        if (otherCanvas == null) {
            otherCanvas = device.startVideo(userId);
        }
        return otherCanvas;
    }

    public void stopOtherVideo() {
        if (otherCanvas != null) {
            device.stopVideo(otherCanvas);
            otherCanvas = null;
        }
    }
}
