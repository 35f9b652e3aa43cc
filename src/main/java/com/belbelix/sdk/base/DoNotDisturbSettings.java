/*
 * Holds whether the server has turned off all requests of an ad unit, built from JSON or set
 * directly.
 */
package com.belbelix.sdk.base;

import org.json.JSONObject;

/**
 * The server's switch that stops all requests of an ad unit.
 */
public class DoNotDisturbSettings {

    public final boolean enabled;

    private DoNotDisturbSettings(boolean enabled) {
        this.enabled = enabled;
    }

    public static class Builder {

        private boolean enabled;

        /**
         * The no-argument builder starts with the switch off.
         */
        public Builder() {
        }

        /**
         * A settings object turns it on unless it says "enabled": false.
         */
        public Builder(JSONObject json) {
            // An empty object such as {} turns it on; only an explicit false turns it off.
            enabled = json.optBoolean("enabled", true);
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public DoNotDisturbSettings build() {
            return new DoNotDisturbSettings(enabled);
        }
    }
}
