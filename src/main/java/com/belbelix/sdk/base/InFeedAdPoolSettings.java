package com.belbelix.sdk.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONObject;

/**
 * Wrapper entity for globally defined NOTC in-feed AdPool settings
 */
public class InFeedAdPoolSettings extends AdPoolSettings {

    /**
     * Pool capacity for InFeed
     */
    @NonNull
    public final InFeedCapacity capacity;

    /**
     * @param capacity global capacity for InFeed AdPool.
     * @param adUnitTtlMillis global ttl for InFeed AdPool.
     */
    public InFeedAdPoolSettings(@NonNull final InFeedCapacity capacity, final long adUnitTtlMillis) {
        super(capacity, adUnitTtlMillis);
        this.capacity = capacity;
    }


    public static class Builder extends AdPoolSettings.Builder {

        @Nullable
        InFeedCapacity.Builder inFeedCapacityBuilder;

        public Builder(@NonNull JSONObject adPoolSettings) {
            super(adPoolSettings);

            // Try to parse the capacity object
            if (adPoolSettings.optJSONObject("capacity") != null) {
                // The base constructor has already parsed this object into capacityBuilder.
                // createSettings uses only this in-feed builder, so maxVideo is kept.
                inFeedCapacityBuilder = new InFeedCapacity.Builder(adPoolSettings.optJSONObject("capacity"));
            }
        }

        @Override
        public AdPoolSettings build() {
            return createSettings();
        }

        public InFeedAdPoolSettings createSettings() {
            // A missing ttl becomes 0 here, and a missing capacity object gives a null capacity.
            return new InFeedAdPoolSettings(inFeedCapacityBuilder == null ?
                    null : inFeedCapacityBuilder.createCapacity(), ttlMillis == null ? 0 : ttlMillis);
        }
    }
}
