/*
 * Holds a request's URL, headers and optional body, made through the nested Builder. build copies
 * the builder's headers into a new LinkedHashMap, so headers added to the same builder later never
 * reach a request already built. The request then wraps that copy as unmodifiable.
 */
package com.belbelix.sdk.network.http;

import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A GET, or a POST of a JSON body when it has one.
 */
public class HttpRequest {

    public final String url;
    public final Map<String, String> headers;
    @Nullable
    public final String body;

    private HttpRequest(String url, Map<String, String> headers, @Nullable String body) {
        this.url = url;
        // Callers can read the headers, but any put or remove on this view throws.
        this.headers = Collections.unmodifiableMap(headers);
        this.body = body;
    }

    public static class Builder {

        private String url;
        /**
         * LinkedHashMap keeps headers in the order they were added; adding a name a second time
         * keeps its first position and takes the later value.
         */
        private final Map<String, String> headers = new LinkedHashMap<>();
        private String body;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * A null value leaves the header out.
         */
        public Builder addHeader(String name, @Nullable String value) {
            if (value != null) {
                headers.put(name, value);
            }
            return this;
        }

        public Builder setBody(@Nullable String body) {
            this.body = body;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(url, new LinkedHashMap<>(headers), body);
        }
    }
}
