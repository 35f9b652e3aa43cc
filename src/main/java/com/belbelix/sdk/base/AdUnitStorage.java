/*
 * Keeps one shared object per ad unit and ad type that holds the handshake's settings and a
 * request cooldown deadline. The cooldown uses elapsedRealtime. Reads copy the volatile settings
 * into a local first, so every null check and field read uses one snapshot, even if set runs on
 * another thread meanwhile.
 */
package com.belbelix.sdk.base;

import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.mediation.ImpressionOptions;
import com.belbelix.sdk.network.parsers.EndpointResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * What the handshake told about one ad unit: its settings and the request cooldown they start.
 */
public class AdUnitStorage {

    /**
     * Keyed by ad unit id and type name, for example "unit1/NATIVE". Accessed only inside the
     * synchronized getInstance.
     */
    private static final Map<String, AdUnitStorage> INSTANCES = new HashMap<>();

    private final String adUnitId;

    private volatile EndpointResponse.Settings settings;

    /**
     * Requests wait until this elapsedRealtime.
     */
    private volatile long requestTimeoutUntilMillis;

    private AdUnitStorage(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static synchronized AdUnitStorage getInstance(@NonNull String adUnitId, @NonNull AdType adType) {
        final String key = adUnitId + "/" + adType.name();
        AdUnitStorage storage = INSTANCES.get(key);
        if (storage == null) {
            storage = new AdUnitStorage(adUnitId);
            INSTANCES.put(key, storage);
        }
        return storage;
    }

    public void set(@NonNull EndpointResponse.Settings settings) {
        this.settings = settings;
    }

    /**
     * A handshake is valid once it has given this ad unit its endpoint.
     */
    public boolean hasValidHandshake() {
        // Checks the shared EndpointMap by ad unit id alone, so storages of the same unit with
        // different ad types give the same answer.
        return EndpointMap.getInstance().getEndpoint(adUnitId) != null;
    }

    public boolean isDoNotDisturb() {
        final EndpointResponse.Settings current = settings;
        return current != null && current.doNotDisturb != null && current.doNotDisturb.enabled;
    }

    @NonNull
    public ImpressionOptions getImpressionOptions() {
        final EndpointResponse.Settings current = settings;
        return current != null && current.impressionOptions != null
                ? current.impressionOptions : new ImpressionOptions.Builder(null).build();
    }

    public void startRequestTimeoutByImpression() {
        final EndpointResponse.Settings current = settings;
        startRequestTimeout(current == null || current.coolDown == null ? null : current.coolDown.impressionMillis);
    }

    public void startRequestTimeoutByClick() {
        final EndpointResponse.Settings current = settings;
        startRequestTimeout(current == null || current.coolDown == null ? null : current.coolDown.clickMillis);
    }

    private void startRequestTimeout(Long millis) {
        // A missing cooldown value leaves any running deadline as it is. For example, at
        // elapsedRealtime 100000 with a 30000 ms value, requests wait until 130000.
        if (millis != null) {
            requestTimeoutUntilMillis = SystemClock.elapsedRealtime() + millis;
        }
    }

    /**
     * @return true while a cooldown started by an impression or click runs.
     */
    public boolean isRequestTimeout() {
        // Stays true until the clock passes the deadline; there is no explicit stop.
        return SystemClock.elapsedRealtime() < requestTimeoutUntilMillis;
    }
}
