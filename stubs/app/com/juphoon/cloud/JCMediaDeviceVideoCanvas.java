// Stand-in for the Juphoon cloud SDK's video canvas (com.juphoon.cloud.JCMediaDeviceVideoCanvas): a plain
// SurfaceView for one video source; no frames are drawn.
package com.juphoon.cloud;

import android.content.Context;
import android.view.SurfaceView;

public class JCMediaDeviceVideoCanvas {
    private final SurfaceView videoView;
    /** A user id, or "camera". */
    final String videoSource;
    boolean stopped;

    JCMediaDeviceVideoCanvas(Context context, String videoSource) {
        this.videoView = new SurfaceView(context);
        this.videoSource = videoSource;
    }

    public SurfaceView getVideoView() {
        return videoView;
    }
}
