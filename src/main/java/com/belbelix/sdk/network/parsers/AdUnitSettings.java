/*
 * Holds an ad unit's refresh interval, delay interval and native-video flag, filled from a JSON
 * settings object through Builder. Builder leaves absent numeric keys unset, so build() can supply
 * the defaults: refresh -1, delay 0 and video off.
 */
package com.belbelix.sdk.network.parsers;

import org.json.JSONObject;

public class AdUnitSettings {

    public final int refreshInterval;
    public final int delayInterval;
    public final boolean nativeVideoAllowed;

    public AdUnitSettings(int refreshInterval, int delayInterval, boolean nativeVideoAllowed) {
        this.refreshInterval = refreshInterval;
        this.delayInterval = delayInterval;
        this.nativeVideoAllowed = nativeVideoAllowed;
    }


    public static class Builder {

        private Integer refreshInterval;
        private Integer delayInterval;
        private Boolean nativeVideoAllowed;

        public Builder() {
        }

        public Builder(JSONObject json) {
            // optInt with a -1 fallback works as a presence test, so a key that is missing,
            // non-numeric or literally -1 leaves the field null and falls to the build() default.
            if (json.optInt("refreshInterval", -1) != -1) {
                this.refreshInterval = json.optInt("refreshInterval");
            }

            if (json.optInt("delayInterval", -1) != -1) {
                this.delayInterval = json.optInt("delayInterval");
            }

            // optBoolean yields false when the key is missing, so this field is never null on the
            // JSON path; the null check in build() matters only for the empty constructor.
            this.nativeVideoAllowed = json.optBoolean("nativeVideoAllowed");
        }

        public AdUnitSettings build() {
            if (refreshInterval == null) {
                refreshInterval = -1;
            }

            if (delayInterval == null) {
                delayInterval = 0;
            }

            if (nativeVideoAllowed == null) {
                nativeVideoAllowed = false;
            }

            return new AdUnitSettings(refreshInterval, delayInterval, nativeVideoAllowed);
        }

    }

}
