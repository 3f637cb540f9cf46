package com.alreza.common.zxing.decode;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** Closes the scan screen after five minutes without a scan, so the camera is not left on. */
public final class ScanTimer {
    private static final long INACTIVITY_MS = 5 * 60 * 1000L;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finish;

    public ScanTimer(Activity activity) {
        this.activity = activity;
        this.finish = activity::finish;
        onActivity();
    }

    public void onActivity() {
        handler.removeCallbacks(finish);
        handler.postDelayed(finish, INACTIVITY_MS);
    }

    public void shutdown() {
        handler.removeCallbacks(finish);
    }
}
