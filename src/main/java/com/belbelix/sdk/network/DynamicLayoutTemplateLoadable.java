/*
 * Loads the dynamic layout template for one ad unit as a Loader task. A cached template is used
 * as-is if it is valid. Otherwise fetchTemplate downloads a new one, running a handshake first if
 * needed, sends the cached ETag, and stores the result in the cache. If the fetch throws
 * IOException, load falls back to a cached template that still has a layout, and rethrows only
 * when no such copy exists. The outcome is published through the volatile template field for
 * getResult. Cancellation only sets a flag that callers can poll.
 */
package com.belbelix.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.json2view.DynamicLayoutTemplate;
import com.belbelix.sdk.json2view.DynamicLayoutTemplateCache;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.network.http.HttpRequest;
import com.belbelix.sdk.network.http.HttpResponse;
import com.belbelix.sdk.network.http.ResponseContent;
import com.belbelix.sdk.network.http.ResponseContentFactory;
import com.belbelix.sdk.utils.CacheControl;
import com.belbelix.sdk.utils.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;

public class DynamicLayoutTemplateLoadable implements Loader.Loadable {

    @NonNull
    private final Context context;
    @NonNull
    private final String adUnitId;
    @NonNull
    private final AdUnitStorage adUnitStorage;
    @NonNull
    private final HandshakeCall handshakeCall;
    @NonNull
    private final HttpClient httpClient;

    /**
     * Set by cancelLoad and read only by isLoadCanceled; load and fetchTemplate never check it, so
     * a running fetch is not stopped.
     */
    private volatile boolean cancelled;

    /**
     * Written on the loading thread and read through getResult, possibly from another thread;
     * stays null until load finishes without throwing.
     */
    private volatile DynamicLayoutTemplate template;

    public DynamicLayoutTemplateLoadable(@NonNull Context context,
                                         @NonNull String adUnitId,
                                         @NonNull AdUnitStorage adUnitStorage,
                                         @NonNull HandshakeCall handshakeCall,
                                         @NonNull HttpClient httpClient) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.adUnitStorage = adUnitStorage;
        this.handshakeCall = handshakeCall;
        this.httpClient = httpClient;
    }

    @Nullable
    public DynamicLayoutTemplate getResult() {
        return template;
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

        // Any cached entry is kept in hand even when invalid, because both its ETag and its layout
        // can still be used below.
        final DynamicLayoutTemplate cachedTemplate = DynamicLayoutTemplateCache.get(context, adUnitId);
        if (cachedTemplate != null && cachedTemplate.isValid()) {
            // we have a valid template in cache
            template = cachedTemplate;
            return;
        }

        try {
            // The cached ETag goes into If-None-Match, so the server can compare it with its
            // current version; with no cached template the value is null.
            final String etag = cachedTemplate == null ? null : cachedTemplate.getETag();
            fetchTemplate(etag);
        } catch (IOException e) {
            // template update failed

            if (cachedTemplate == null || !cachedTemplate.hasLayout()) {
                // no cached template available
                throw e;
            }

            template = cachedTemplate;
        }
    }

    private void fetchTemplate(@Nullable String etag) throws IOException {

        // The url comes from adUnitStorage on the next line, and a handshake is the step that
        // writes settings into that storage, so it must run first when the stored handshake is not
        // valid.
        if (!adUnitStorage.hasValidHandshake()) {
            handshakeCall.execute(context);
        }

        // This stored template only supplies the download url; a null one means no url is known
        // yet, so the fetch fails as an IOException.
        final DynamicLayoutTemplate template = adUnitStorage.getDynamicLayoutTemplate();
        if (template == null) {
            throw new IOException("Failed to load dynamic layout template: url is empty");
        }

        final String url = template.getUrl();

        final HttpRequest request = new HttpRequest.Builder()
                .addHeader("If-None-Match", etag)
                .setUrl(url)
                .build();

        final HttpResponse response = httpClient.execute(request, new TemplateResponseFactory(url));

        // Content comes from TemplateResponseFactory, which parses every body as a JSON array
        // bound to the same url; a null result is treated as a failed load.
        final DynamicLayoutTemplate responseTemplate = (DynamicLayoutTemplate) response.getContent();
        if (responseTemplate == null) {
            throw new IOException("Failed to load dynamic layout template");
        }

        // The response's ETag and Cache-Control expiration are copied onto a rebuilt template, so
        // the next load can check freshness and send a conditional request.
        final CacheControl responseCacheControl = new CacheControl.Builder(response.getHeader("Cache-Control")).build();
        final DynamicLayoutTemplate finalTemplate = responseTemplate
                .newBuilder()
                .setETag(response.getHeader("ETag"))
                .setExpirationMillis(responseCacheControl.getExpirationMillis())
                .build();

        // Nothing that fails isValid after the ETag and expiry are applied is cached or published;
        // the IOException sends load into its fallback path.
        if (finalTemplate == null || !finalTemplate.isValid()) {
            throw new IOException("Failed to load dynamic layout template");
        }

        // The cache is written before the field, so a later load returns this copy from its first
        // check while it stays valid.
        DynamicLayoutTemplateCache.put(context, adUnitId, finalTemplate);

        // this. is required because the local variable named template shadows the field.
        this.template = finalTemplate;
    }

    private static class TemplateResponseFactory implements ResponseContentFactory<DynamicLayoutTemplate> {
        private final String url;

        private TemplateResponseFactory(String url) {
            this.url = url;
        }

        @Override
        public ResponseContent<DynamicLayoutTemplate> create(int statusCode, @NonNull InputStream input) throws IOException {
            return new TemplateResponseContent(input, url);
        }

        private static final class TemplateResponseContent implements ResponseContent<DynamicLayoutTemplate> {
            private final DynamicLayoutTemplate template;

            private TemplateResponseContent(@NonNull InputStream input, String url) throws IOException {
                // The whole body is read into memory as UTF-8, and a JSONException is wrapped as
                // IOException, so malformed JSON reaches the same fallback in load as a network
                // error.
                final String json = new String(IOUtils.toByteArray(input), Charset.forName("UTF-8"));
                try {
                    template = new DynamicLayoutTemplate.DynamicLayoutTemplateBuilder().setUrl(url).setLayout(new JSONArray(json)).build();
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            }

            @Override
            public DynamicLayoutTemplate getContent() {
                return getTemplate();
            }

            public DynamicLayoutTemplate getTemplate() {
                return template;
            }
        }
    }
}
