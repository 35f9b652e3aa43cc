package com.belbelix.sdk.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONObject;

/**
 * Wrapper entity for NOTC AdPool settings.
 */
public class AdPoolSettings {

    /**
     * Ttl of an ad unit, in milliseconds.
     */
    @Nullable
    public final Long adUnitTtlMillis;

    @NonNull
    final Capacity capacity;

    protected AdPoolSettings(@NonNull final Capacity capacity, @Nullable final Long adUnitTtlMillis) {

        this.capacity = capacity;
        this.adUnitTtlMillis = adUnitTtlMillis;

    }


    public static class Builder {

        @Nullable
        protected Capacity.Builder capacityBuilder;

        /**
         * Ttl of an NotcAd info, in milliseconds.
         */
        @Nullable
        protected Long ttlMillis;

        /**
         * An empty builder gives null capacity and null ttl from build.
         */
        public Builder() {
        }

        public Builder(@NonNull JSONObject adPoolSettings) {

            // Try to parse the capacity object
            if (adPoolSettings.optJSONObject("capacity") != null) {
                this.capacityBuilder = new Capacity.Builder(adPoolSettings.optJSONObject("capacity"));
            }

            // Try to parse the ttl value, given in seconds
            if (adPoolSettings.optInt("ttl", -1) != -1) {
                // ttl is given in seconds, so 60 becomes 60000 ms. -1 or a non-integer value
                // counts as absent.
                ttlMillis = adPoolSettings.optInt("ttl") * 1000L;
            }

        }

        @NonNull
        public AdPoolSettings build() {

            // Other negative ttl values are cleared to null; 0 is kept.
            if (ttlMillis != null && ttlMillis < 0) ttlMillis = null;
            return new AdPoolSettings(
                    capacityBuilder != null ? capacityBuilder.build() : null, ttlMillis);
        }
    }
}
