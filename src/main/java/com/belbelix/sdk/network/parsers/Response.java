/*
 * Base for all server responses and their parsers. A Parser subclass first runs this constructor,
 * which parses the JSON text, reads status, handshake and message, and rejects malformed input;
 * the subclass constructor then reads its own fields from json. parse() rechecks the invariants
 * and hands the built handshake to the subclass's createResult.
 */
package com.belbelix.sdk.network.parsers;

import com.belbelix.sdk.base.Handshake;
import com.belbelix.sdk.mediation.ResponseStatus;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Response {

    private final ResponseStatus status;
    private final String message;
    private final Handshake handshake;

    Response(ResponseStatus status,
             String message,
             Handshake handshake) {
        this.status = status;
        this.message = message;
        this.handshake = handshake;
    }

    public ResponseStatus getStatus() {
        return status;
    }

    public Handshake getHandshake() {
        return handshake;
    }

    public String getMessage() {
        return message;
    }

    static abstract class Parser<T> {

        final JSONObject json;
        ResponseStatus status;
        Handshake.Builder handshake;
        String message;

        /**
         * Throws ResponseParsingException for invalid JSON, a missing or unrecognised status, or
         * an OK or EMPTY status without a handshake object; ERROR responses may omit the
         * handshake.
         */
        Parser(String responseData) throws ResponseParsingException {

            try {
                json = new JSONObject(responseData);
                status = ResponseStatus.parse(json.optString("status", null));
                if (json.optJSONObject("handshake") != null) {
                    this.handshake = new Handshake.Builder(json.optJSONObject("handshake"));
                }
                this.message = json.optString("message", null);
            } catch (JSONException error) {
                throw new ResponseParsingException("Couldn't parse response: [" + responseData + "]", error);
            }

            if (status == null) {
                throw new ResponseParsingException("Received response with [unknown] status");
            }

            if ((status == ResponseStatus.OK || status == ResponseStatus.EMPTY) && handshake == null) {
                throw new ResponseParsingException("Response haven't: [handshake]");
            }

        }

        public T parse() {

            if (status == null) {
                throw new IllegalStateException();
            }

            // An ERROR response never carries a handshake, even if one was sent, so getHandshake()
            // is null for it.
            if (status == ResponseStatus.ERROR) {
                handshake = null;
            }

            // Repeats the constructor's rule against the current field values, which are
            // package-private and mutable.
            if ((status == ResponseStatus.OK || status == ResponseStatus.EMPTY) && handshake == null) {
                throw new IllegalStateException();
            }

            return createResult(status, message,
                    this.handshake != null ? this.handshake.build() : null);
        }

        protected abstract T createResult(ResponseStatus status,
                                          String message,
                                          Handshake handshake);

    }

}
