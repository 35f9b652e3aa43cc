/*
 * Builds the request URLs. The handshake URL uses a fixed base from EndpointMap with the ad unit
 * and device id as query parameters. Every other URL appends a fixed path word to an endpoint
 * stored for that ad unit, and returns null when none is stored.
 */
package com.belbelix.sdk.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.belbelix.sdk.base.EndpointMap;

/**
 * Builds the URLs of the different API endpoints.
 *
 */
public class Endpoints {

    @NonNull
    public static String handshakeUrl(@NonNull String adUnitId, @NonNull String deviceId) {
        // Values are concatenated without URL encoding. adUnitId "a1" and deviceId "d9" give the
        // base followed by /v4/handshake?adPlaceId=a1&deviceId=d9.
        return EndpointMap.getHandshakeUrl() + "/v4/handshake?adPlaceId=" + adUnitId + "&deviceId=" + deviceId;
    }

    @Nullable
    public static String mediationUrl(@NonNull String adUnitId) {
        return buildUrl(adUnitId, "mediation");
    }

    @Nullable
    public static String getAdUrl(@NonNull String adUnitId) {
        return buildUrl(adUnitId, "getAd");
    }

    @Nullable
    public static String impressionUrl(@NonNull String adUnitId) {
        return buildUrl(adUnitId, "impression");
    }

    @Nullable
    public static String clickUrl(@NonNull String adUnitId) {
        return buildUrl(adUnitId, "click");
    }

    @Nullable
    public static String reportClientAdUrl(@NonNull String adUnitId) {
        return buildUrl(adUnitId, "reportClientAd");
    }

    @Nullable
    public static String videoCompletedUrl(@NonNull String adUnitId) {
        return buildUrl(adUnitId, "videoCompleted");
    }

    @Nullable
    private static String buildUrl(String adUnitId, String ending) {
        final String endpoint = EndpointMap.getInstance().getEndpoint(adUnitId);
        // The ending is appended with no separator, so a stored endpoint "E/" yields "E/click",
        // while a missing or empty endpoint yields null.
        return TextUtils.isEmpty(endpoint) ? null : endpoint + ending;
    }
}
