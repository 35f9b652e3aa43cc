/*
 * Holds an ad pool's optional lower fill threshold and upper size, parsed from JSON. Limits that
 * are missing or out of range are left null.
 */
package com.belbelix.sdk.base;

import android.support.annotation.NonNull;

import org.json.JSONObject;

/**
 * Size limits of an ad pool.
 */
public class Capacity {

    public final Integer minFill;
    public final Integer maxCapacity;

    /**
     * @param minFill     the threshold under which the pool is filled.
     * @param maxCapacity the most ads the pool keeps.
     */
    public Capacity(Integer minFill, Integer maxCapacity) {
        this.minFill = minFill;
        this.maxCapacity = maxCapacity;
    }

    public static class Builder {

        /**
         * Holds the parsed "minFill" value.
         */
        Integer minCapacity;
        Integer maxCapacity;

        public Builder(@NonNull JSONObject json) {
            // The default -1 marks a missing key, so an explicit -1 in the JSON is also treated as
            // missing.
            if (json.optInt("minFill", -1) != -1) {
                minCapacity = json.optInt("minFill");
            }
            if (json.optInt("max", -1) != -1) {
                maxCapacity = json.optInt("max");
            }
        }

        /**
         * Negative fills and capacities below 1 are dropped.
         */
        public Capacity build() {
            // For example, minFill -5 and max 0 both end up null, while minFill 0 and max 1 are
            // kept.
            if (minCapacity != null && minCapacity < 0) minCapacity = null;
            if (maxCapacity != null && maxCapacity < 1) maxCapacity = null;
            return new Capacity(minCapacity, maxCapacity);
        }
    }
}
