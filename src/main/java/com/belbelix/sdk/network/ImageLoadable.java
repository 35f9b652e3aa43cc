/*
 * Loads a Bitmap from a url string as a Loader task. The URI scheme chooses the source: http and
 * https are downloaded, while content and file URIs are read through the ContentResolver. Any
 * other scheme, a non-2xx HTTP status, a missing stream or a failed decode all leave bitmap null,
 * and load then throws IOException. The result is kept in a volatile field for getBitmap, and
 * cancellation only sets a flag.
 */
package com.belbelix.sdk.network;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.network.http.HttpRequest;
import com.belbelix.sdk.network.http.ResponseContent;
import com.belbelix.sdk.network.http.ResponseContentFactory;
import com.belbelix.sdk.utils.IOUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

@Keep
public class ImageLoadable implements Loader.Loadable {

    @NonNull
    private final String url;

    @NonNull
    private final Context context;

    /**
     * Null until load completes with a decoded image.
     */
    private volatile Bitmap bitmap;

    private volatile boolean cancelled;

    public ImageLoadable(@NonNull Context context,
                         @NonNull String url) {
        this.context = context;
        this.url = url;
    }

    @Nullable
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public void cancelLoad() {
        cancelled = true;
    }

    @Override
    public boolean isLoadCanceled() {
        return cancelled;
    }

    @Override
    public void load() throws IOException, InterruptedException {
        final Uri uri = Uri.parse(url);

        if (HttpBitmapLoader.isHttpUri(uri)) {
            bitmap = HttpBitmapLoader.loadHttp(uri);
        } else if (LocalBitmapLoader.isLocalUri(uri)) {
            bitmap = LocalBitmapLoader.loadLocal(context, uri);
        }

        // One check covers every failure that yields null, including an HTTP error status and an
        // unsupported scheme.
        if (bitmap == null) {
            throw new IOException("Failed to decode stream.");
        }
    }

    static class BitmapResponseFactory implements ResponseContentFactory<Bitmap> {
        @Override
        public ResponseContent<Bitmap> create(int responseCode, @NonNull InputStream input) {
            return new BitmapResponseContent(responseCode, input);
        }

        private static final class BitmapResponseContent implements ResponseContent<Bitmap> {
            private final Bitmap bitmap;

            private BitmapResponseContent(int responseCode, @NonNull InputStream input) {
                // Only 2xx statuses are decoded; a 404, for example, gives null content and the
                // stream is never read.
                if (responseCode >= 200 && responseCode < 300) {
                    bitmap = BitmapDecoder.decode(input);
                } else {
                    bitmap = null;
                }
            }

            @Override
            public Bitmap getContent() {
                return getBitmap();
            }

            public Bitmap getBitmap() {
                return bitmap;
            }
        }
    }

    static final class LocalBitmapLoader {

        static boolean isLocalUri(@NonNull Uri uri) {
            // A URI without a scheme has a null scheme, which matches neither constant and so
            // counts as not local.
            return ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                    || ContentResolver.SCHEME_FILE.equals(uri.getScheme());
        }

        @Nullable
        static Bitmap loadLocal(@NonNull Context context, @NonNull Uri uri) throws FileNotFoundException {
            // Declared outside the try so that the finally block closes the stream even when
            // decoding fails.
            InputStream input = null;
            try {
                final ContentResolver resolver = context.getContentResolver();
                input = resolver.openInputStream(uri);
                if (input != null) {
                    return BitmapDecoder.decode(input);
                } else {
                    return null;
                }
            } finally {
                IOUtils.closeQuietly(input);
            }
        }
    }

    static final class HttpBitmapLoader {

        /**
         * The comparison is exact and case-sensitive, so only lower-case "http" and "https" are
         * accepted.
         */
        static boolean isHttpUri(@NonNull Uri uri) {
            final String scheme = uri.getScheme();
            return "http".equals(scheme) || "https".equals(scheme);
        }

        @Nullable
        static Bitmap loadHttp(@NonNull Uri uri) throws IOException {
            // A new HttpClient is created for each image instead of reusing one passed in.
            final HttpClient client = new HttpClient(false);
            final HttpRequest request = new HttpRequest.Builder()
                    .setUrl(uri.toString())
                    .build();
            // getContent is null for non-2xx replies or undecodable data, and load turns that into
            // its IOException.
            return client.execute(request, new BitmapResponseFactory()).getContent();
        }
    }
}
