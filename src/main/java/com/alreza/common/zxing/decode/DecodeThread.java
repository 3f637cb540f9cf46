package com.alreza.common.zxing.decode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.alreza.common.R;
import com.alreza.common.zxing.CaptureActivity;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Decodes the camera's preview frames off the main thread: a frame arrives as R.id.decode (obj the YUV data,
 * arg1 width, arg2 height); the crop frame of the scan screen is decoded and the outcome goes back to the
 * screen's handler as R.id.decodeSucceeded (obj the Result) or R.id.decodeFailed.
 */
public final class DecodeThread extends Thread {
    private final CaptureActivity activity;
    private final MultiFormatReader reader = new MultiFormatReader();
    private Handler handler;
    private final Object ready = new Object();

    public DecodeThread(CaptureActivity activity, Vector<BarcodeFormat> formats, String characterSet) {
        this.activity = activity;
        Hashtable<DecodeHintType, Object> hints = new Hashtable<>();
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
    }

    public Handler getHandler() {
        synchronized (ready) {
            while (handler == null) {
                try {
                    ready.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
            return handler;
        }
    }

    @Override
    public void run() {
        Looper.prepare();
        synchronized (ready) {
            handler = new Handler(Looper.myLooper()) {
                @Override
                public void handleMessage(Message message) {
                    if (message.what == R.id.decode) {
                        decode((byte[]) message.obj, message.arg1, message.arg2);
                    }
                }
            };
            ready.notifyAll();
        }
        Looper.loop();
    }

    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            int cropWidth = Math.min(activity.getCropWidth() > 0 ? activity.getCropWidth() : width, width);
            int cropHeight = Math.min(activity.getCropHeight() > 0 ? activity.getCropHeight() : height, height);
            int left = Math.min(activity.getCropLeft(), width - cropWidth);
            int top = Math.min(activity.getCropTop(), height - cropHeight);
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, left, top,
                    cropWidth, cropHeight, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (Exception e) {
            // not a readable code in this frame
        } finally {
            reader.reset();
        }
        Handler screen = activity.getHandler();
        if (screen != null) {
            if (result != null) {
                Message.obtain(screen, R.id.decodeSucceeded, result).sendToTarget();
            } else {
                Message.obtain(screen, R.id.decodeFailed).sendToTarget();
            }
        }
    }
}
