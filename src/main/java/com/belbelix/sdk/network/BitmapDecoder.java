/*
 * Decodes a stream into a Bitmap with BitmapFactory defaults, returning null when the data can't
 * be decoded.
 */
package com.belbelix.sdk.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;

import java.io.InputStream;

public final class BitmapDecoder {

    private BitmapDecoder() {
    }

    @Nullable
    public static Bitmap decode(InputStream input) {
        return BitmapFactory.decodeStream(input);
    }
}
