/*
 * Holds the rules for when a view counts as seen: the minimum visible share, how long it must stay
 * visible, and how often to check. The builder starts from defaults and lets JSON override each
 * one on its own.
 */
package com.belbelix.sdk.mediation;

import android.support.annotation.Nullable;

import org.json.JSONObject;

/**
 * When a view counts as seen: the share of it on screen, and for how long.
 */
public class ImpressionOptions {

    /**
     * A percentage compared against visible area times 100, so 50 means at least half the view's
     * pixels.
     */
    public final int minVisiblePercent;
    public final long minVisibleMillis;
    public final long checkIntervalMillis;

    private ImpressionOptions(int minVisiblePercent, long minVisibleMillis, long checkIntervalMillis) {
        this.minVisiblePercent = minVisiblePercent;
        this.minVisibleMillis = minVisibleMillis;
        this.checkIntervalMillis = checkIntervalMillis;
    }

    public static class Builder {

        private int minVisiblePercent = 50;
        private long minVisibleMillis = 1000;
        private long checkIntervalMillis = 250;

        /**
         * @param json the handshake's IMPRESSION_CHECKING settings; null gives the defaults (half
         *             the view for one second, checked every 250 ms).
         */
        public Builder(@Nullable JSONObject json) {
            if (json != null) {
                // The JSON keys differ from the field names: "minVisibleTime" fills
                // minVisibleMillis and "checkInterval" fills checkIntervalMillis.
                minVisiblePercent = json.optInt("minVisiblePercent", minVisiblePercent);
                minVisibleMillis = json.optLong("minVisibleTime", minVisibleMillis);
                // Each missing key keeps its default, so {"minVisiblePercent":75} gives 75%, 1000
                // ms and 250 ms.
                checkIntervalMillis = json.optLong("checkInterval", checkIntervalMillis);
            }
        }

        public ImpressionOptions build() {
            return new ImpressionOptions(minVisiblePercent, minVisibleMillis, checkIntervalMillis);
        }
    }
}
