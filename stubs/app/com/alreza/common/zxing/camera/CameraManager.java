// Stand-in for the scan screen's camera driver (com.alreza.common.zxing.camera.CameraManager), which drives the
// device's camera. No camera runs here: the driver opens and closes, the light switches, and the preview
// delivers no frames; a scanned code reaches the app as the scan screen's result, as a decoded one would.
package com.alreza.common.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {
    private static CameraManager cameraManager;

    private final Context context;
    private boolean open;
    private boolean previewing;
    private boolean lightOn;

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    private CameraManager(Context context) {
        this.context = context;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        open = true;
    }

    public void closeDriver() {
        stopPreview();
        open = false;
        lightOn = false;
    }

    public boolean isOpen() {
        return open;
    }

    public Point getScreenResolution() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public void startPreview() {
        previewing = open;
    }

    public void stopPreview() {
        previewing = false;
    }

    /** A frame would go to the handler as message what; the stand-in camera has none to give. */
    public void requestPreviewFrame(Handler handler, int what) {
    }

    /** Focus would be reported to the handler as message what; the stand-in has no lens to focus. */
    public void requestAutoFocus(Handler handler, int what) {
    }

    public void openLight() {
        lightOn = open;
    }

    public void offLight() {
        lightOn = false;
    }

    public boolean isLightOn() {
        return lightOn;
    }
}
