/*
 * Runs one ad-server call as a fixed sequence in execute. checkAvailability may throw before
 * anything is built, buildUrl must yield a URL, buildParams is serialized as the POST body, and
 * any status other than 200 fails. The subclass's parseResponse then builds the typed response.
 * Its handshake goes to HandshakeStore before onResponse runs, so the hook and later requests
 * already see it. Every failure reaches the caller as an IOException.
 */
package com.belbelix.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.network.http.HttpRequest;
import com.belbelix.sdk.network.http.HttpResponse;
import com.belbelix.sdk.network.parsers.Response;
import com.belbelix.sdk.network.parsers.ResponseParsingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Set;

/**
 * A call to the ad server: POSTs its params as JSON to its URL and parses the answer. The
 * handshake each answer carries is kept for the next calls.
 *
 * @param <T> the parsed response.
 */
public abstract class BaseAdRequest<T extends Response> {

    protected final String adUnitId;
    protected final Set<String> availableAdapters;
    protected final AdType adType;
    protected final AdUnitStorage adUnitStorage;
    private final HttpClient httpClient;

    protected BaseAdRequest(@NonNull String adUnitId, @NonNull Set<String> availableAdapters,
                            @NonNull AdType adType, @NonNull AdUnitStorage adUnitStorage,
                            @NonNull HttpClient httpClient) {
        this.adUnitId = adUnitId;
        this.availableAdapters = availableAdapters;
        this.adType = adType;
        this.adUnitStorage = adUnitStorage;
        this.httpClient = httpClient;
    }

    /**
     * @return the URL, or null while the ad unit has no endpoint.
     */
    @Nullable
    protected String buildUrl(Context context) {
        // Delegates to getUrl, whose base version returns null, so a subclass that overrides
        // neither method always makes execute fail.
        return getUrl(context);
    }

    @Nullable
    protected String getUrl(@NonNull Context context) {
        return null;
    }

    @NonNull
    protected JSONObject buildParams(Context context) throws JSONException {
        // Example: unit "u1" with adapters {"a", "b"} gives
        // {"adUnitId":"u1","adapters":["a","b"]}; the array follows the set's iteration order.
        return new JSONObject()
                .put("adUnitId", adUnitId)
                .put("adapters", new JSONArray(availableAdapters));
    }

    /**
     * Throws when the request must not be sent now.
     */
    protected void checkAvailability(Context context) throws IOException {
    }

    protected void onResponse(@NonNull Context context, @NonNull T response) {
    }

    @NonNull
    protected abstract T parseResponse(@NonNull String response) throws ResponseParsingException;

    public T execute(Context context) throws IOException {
        // Runs first, so a request that may not be sent throws before any URL or body is built.
        checkAvailability(context);
        final String url = buildUrl(context);
        if (url == null) {
            // A missing endpoint is reported as IOException like a network failure, so callers
            // handle a single exception type.
            throw new IOException("No endpoint for <" + adUnitId + ">");
        }
        final String params;
        try {
            params = buildParams(context).toString();
        } catch (JSONException e) {
            // JSONException is wrapped for the same reason.
            throw new IOException("Failed to build params", e);
        }
        final HttpResponse<String> httpResponse =
                httpClient.execute(new HttpRequest.Builder().setUrl(url).setBody(params).build());
        // Only 200 is accepted; other success codes such as 204 also throw.
        if (httpResponse.getStatusCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("Server response status is: " + httpResponse.getStatusCode());
        }
        final T response = parseResponse(httpResponse.getContent());
        // setHandshake ignores null, so a response without a handshake keeps the previous one.
        HandshakeStore.setHandshake(response.getHandshake());
        // Reached only after a successful parse and after the handshake has been stored.
        onResponse(context, response);
        return response;
    }
}
