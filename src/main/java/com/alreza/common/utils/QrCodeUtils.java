package com.alreza.common.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * The app's QR codes: a group's code (joining the group) or a user's (adding the user), in the form the scan
 * screen reads: {@code https://api.qrcode.example/g?GID=..&Date=..&Sign=..} (or {@code UID=} for a user).
 */
public class QrCodeUtils {
    private static final String PREFIX = "https://api.qrcode.example/g?";
    private static final int SIZE = 400;

    /** The text of the code for the group (groupQr) or the user with the id, dated now and signed. */
    public static String codeText(boolean groupQr, String id) {
        long date = System.currentTimeMillis();
        String sign = HashUtils.encode(HashUtils.digest(id + date));
        return PREFIX + (groupQr ? "GID=" : "UID=") + id + "&Date=" + date + "&Sign=" + sign;
    }

    /** The code as a black-on-white picture, or null when it cannot be made (type and longQr: one form only). */
    public static Bitmap createQrCode(int type, boolean longQr, boolean groupQr, String id) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(codeText(groupQr, id), BarcodeFormat.QR_CODE, SIZE, SIZE);
            int[] pixels = new int[SIZE * SIZE];
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) {
                    pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }
}
