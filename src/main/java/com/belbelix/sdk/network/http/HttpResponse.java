/*
 * Carries a finished response: its status code, its body already turned into content of type T,
 * and the header map with every value of each name. The constructor is package-private, so only
 * code in this package creates responses.
 */
package com.belbelix.sdk.network.http;

import android.support.annotation.Nullable;

import java.util.List;
import java.util.Map;

public class HttpResponse<T> {

    private final int statusCode;
    private final T content;
    private final Map<String, List<String>> headers;

    HttpResponse(int statusCode, T content, Map<String, List<String>> headers) {
        this.statusCode = statusCode;
        this.content = content;
        this.headers = headers;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public T getContent() {
        return content;
    }

    @Nullable
    public String getHeader(String name) {
        // Every entry is scanned because names match ignoring case, so "content-type" finds
        // "Content-Type". Entries with an empty list are skipped, and the first value of the first
        // match wins.
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if (name.equalsIgnoreCase(header.getKey()) && !header.getValue().isEmpty()) {
                return header.getValue().get(0);
            }
        }
        return null;
    }
}
