package com.belbelix.sdk.base;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.logger.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One shared instance maps ad unit IDs to their servers. The map is a ConcurrentHashMap, so it can
 * be used from several threads.
 */
public class EndpointMap {

    public static final String ENDPOINT = "https://api.adserver.example";

    @Keep
    private static String handshakeURL = readHandshakeUrl();

    private static final EndpointMap INSTANCE = new EndpointMap();

    private final Map<String, String> endpointMap;

    /**
     * Map to hold the mapping URLs between Ad Unit IDs and their respective servers.
     */
    private EndpointMap() {
        endpointMap = new ConcurrentHashMap<>();
    }

    /**
     * @return the instance of the endpoint map.
     */
    public static EndpointMap getInstance() {
        return INSTANCE;
    }

    /**
     * The handshake host of the SDK's settings file (com/belbelix/sdk/belbelix.properties), or
     * ENDPOINT without one.
     */
    private static String readHandshakeUrl() {
        final Properties settings = new Properties();
        try (InputStream in = EndpointMap.class.getResourceAsStream("/com/belbelix/sdk/belbelix.properties")) {
            if (in != null) {
                settings.load(in);
            }
        } catch (IOException e) {
            Logger.error("Failed to read the SDK settings", e);
        }
        return settings.getProperty("handshake_url", ENDPOINT);
    }

    /**
     * Get the changed Handshake Url.
     *
     * @return the Handshake Url.
     */
    public static String getHandshakeUrl() {
        return handshakeURL;
    }

    /**
     * Used to set the Handshake Url.
     *
     * @param url the Handshake Url to set.
     */
    public static void setHandshakeUrl(@NonNull final String url) throws NoSuchFieldException,
            IllegalAccessException {
        Field handshakeField = EndpointMap.class.getDeclaredField("handshakeURL");
        handshakeField.setAccessible(true);
        String theUrl;
        if (url.endsWith("/")) {
            theUrl = url.substring(0, url.length() - 1);
        } else {
            theUrl = url;
        }
        handshakeField.set(null, theUrl);
    }

    /**
     * Method to add new entry to the {@link Map}. Null values are ignored.
     *
     * @param adUnitId ad unit ID of the endpoint.
     * @param endpoint server of the ad unit ID.
     */
    public void putEndpoint(@Nullable final String adUnitId, @Nullable final String endpoint) {

        // ConcurrentHashMap rejects null keys and values, so nulls are dropped here instead of
        // throwing.
        if (adUnitId == null || endpoint == null) {
            Logger.debug("Not correct values for endpoint");
            return;
        }

        String theEndpoint;
        if (endpoint.endsWith("/")) {
            theEndpoint = endpoint;
        } else {
            theEndpoint = endpoint + "/";
        }
        endpointMap.put(adUnitId, theEndpoint);
    }

    /**
     * @param adUnitId ad unit ID of the desired endpoint.
     * @return the endpoint of this ad unit ID if present, otherwise returns null.
     */
    public String getEndpoint(@Nullable final String adUnitId) {
        String endpoint;

        // ConcurrentHashMap rejects a null key, so a null ad unit ID is not looked up.
        if (adUnitId != null && endpointMap.containsKey(adUnitId)) {
            endpoint = endpointMap.get(adUnitId);
        } else {
            endpoint = null;
        }

        return endpoint;
    }
}
