/*
 * A single static helper that returns a copy of a QR bitmap scaled to the requested width and
 * height, with no regard to aspect ratio.
 */
package com.lorretra.launcher.qr;

import android.graphics.Bitmap;

/** Scaling of QR code bitmaps. */
public class QrBitmapUtils {

    /** The bitmap scaled to w x h; QR modules stay sharp (no filtering). */
    public static Bitmap resize(Bitmap bitmap, int w, int h) {
        return Bitmap.createScaledBitmap(bitmap, w, h, false);
    }
}
