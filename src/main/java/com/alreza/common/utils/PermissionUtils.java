package com.alreza.common.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The permission guide's checks: each asks for one permission the app needs, where it is not yet granted. Camera and
 * microphone are checked by opening them briefly, which makes the system ask on phones that ask on first use.
 */
public class PermissionUtils {
    private static final int REQUEST_CODE = 0x5e7;

    private static void request(Activity activity, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
        }
    }

    public static void requestContact(Activity activity) {
        request(activity, Manifest.permission.READ_CONTACTS);
    }

    public static void requestCallLog(Activity activity) {
        request(activity, Manifest.permission.READ_CALL_LOG);
    }

    /** Drawing over other apps (the call and SOS screens show over the lock screen and other apps). */
    public static void requestScreen(Activity activity) {
        if (!Settings.canDrawOverlays(activity)) {
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())));
        }
    }

    public static void requestCamera() {
        try {
            Camera camera = Camera.open();
            if (camera != null) {
                camera.release();
            }
        } catch (RuntimeException e) {
            // refused or no camera: the system has asked, nothing more to do
        }
    }

    public static void requestAudio() {
        try {
            int size = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 1024));
            if (record.getState() == AudioRecord.STATE_INITIALIZED) {
                record.startRecording();
                record.stop();
            }
            record.release();
        } catch (RuntimeException e) {
            // refused or no microphone: the system has asked, nothing more to do
        }
    }
}
