/*
 * Stream helpers. toByteArray reads a stream to its end in 8 KB chunks and returns every byte.
 * closeQuietly closes a possibly null resource and drops any IOException from close.
 */
package com.belbelix.sdk.utils;

import android.support.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public final class IOUtils {

    private IOUtils() {
    }

    public static byte[] toByteArray(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        int count;
        // read returns -1 only at the end of the stream, and a count of 0 writes nothing; the
        // stream is left open for the caller to close.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    public static void closeQuietly(@Nullable Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignore) {
            }
        }
    }
}
