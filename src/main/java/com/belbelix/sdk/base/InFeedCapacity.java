package com.belbelix.sdk.base;

import android.support.annotation.NonNull;

import org.json.JSONObject;

/**
 * Wrapper entity for globally defined NOTC in-feed AdPool capacity
 */
public class InFeedCapacity extends Capacity {

    public final Integer maxVideo;

    /**
     * @param minFill is the threshold under which NOTC fills the Pool.
     * @param maxCapacity is the number of NotcAds NOTC can keep in a Pool at max.
     * @param maxVideo in-feed capacity for video units.
     */
    public InFeedCapacity(Integer minFill, Integer maxCapacity, Integer maxVideo) {
        super(minFill, maxCapacity);

        this.maxVideo = maxVideo;
    }

    public static class Builder extends Capacity.Builder {

        public Builder(@NonNull JSONObject adPoolCapacitySettings) {
            super(adPoolCapacitySettings);

            // Try to parse the maxVideo value
            if (adPoolCapacitySettings.optInt("maxVideo", -1) != -1) {
                maxVideo = adPoolCapacitySettings.optInt("maxVideo");
            }
        }

        private Integer maxVideo;

        @Override
        public Capacity build() {
            return createCapacity();
        }

        public InFeedCapacity createCapacity() {

            // The base build result is discarded. The in-feed capacity is made from the builder
            // fields as they stand after that call.
            super.build();

            // Values below 1 are dropped
            if (maxVideo != null && maxVideo < 1) maxVideo = null;

            return new InFeedCapacity(minCapacity, maxCapacity, maxVideo);
        }
    }
}
