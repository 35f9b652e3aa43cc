/*
 * Carries just the shared status, message and handshake. The Parser only forwards to the base
 * constructor, and parse() ends in createResponse via createResult.
 */
package com.belbelix.sdk.network.parsers;

import com.belbelix.sdk.base.Handshake;
import com.belbelix.sdk.mediation.ResponseStatus;

public class StatusResponse extends Response {

    private StatusResponse(ResponseStatus status, String message, Handshake handshake) {
        super(status, message, handshake);
    }

    public static class Parser extends Response.Parser<StatusResponse> {

        public Parser(String responseData) throws ResponseParsingException {
            super(responseData);
        }

        @Override
        protected StatusResponse createResult(ResponseStatus status,
                                              String message,
                                              Handshake handshake) {
            return createResponse(status, message, handshake);
        }

        /**
         * Receives a null handshake for ERROR status and a built one for OK or EMPTY, as the base
         * parser requires.
         */
        @SuppressWarnings("WeakerAccess")
        protected StatusResponse createResponse(ResponseStatus status,
                                                String message,
                                                Handshake handshake) {
            return new StatusResponse(status, message, handshake);
        }
    }

}
