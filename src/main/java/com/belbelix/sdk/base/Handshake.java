/*
 * Holds the handshake key read from the server's JSON.
 */
package com.belbelix.sdk.base;

import org.json.JSONObject;

/**
 * The server's handshake, sent back with each later request.
 */
public class Handshake {

    public final String key;

    private Handshake(String key) {
        this.key = key;
    }

    public static class Builder {

        private final String key;

        public Builder(JSONObject json) {
            // A missing "key" gives null rather than an empty string.
            key = json.optString("key", null);
        }

        public Handshake build() {
            return new Handshake(key);
        }
    }
}
