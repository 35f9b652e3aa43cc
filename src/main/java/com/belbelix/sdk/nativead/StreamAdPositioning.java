/*
 * Created only through its Builder because the constructor is private; each build call returns a
 * new instance.
 */
package com.belbelix.sdk.nativead;

import org.json.JSONObject;

/**
 * In-feed ad positions of the handshake's IN_FEED settings.
 */
public class StreamAdPositioning {

    private StreamAdPositioning() {
    }

    public static class Builder {

        public Builder(JSONObject json) {
        }

        public StreamAdPositioning build() {
            return new StreamAdPositioning();
        }
    }
}
