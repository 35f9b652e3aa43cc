/*
 * Response type with no fields beyond status, message and handshake. Its Parser relies on the base
 * constructor's checks and on parse(), which calls createResult and in turn createResponse.
 */
package com.belbelix.sdk.network.parsers;

import com.belbelix.sdk.base.Handshake;
import com.belbelix.sdk.mediation.ResponseStatus;

public class PlainResponse extends Response {

    private PlainResponse(ResponseStatus status,
                          String message,
                          Handshake handshake) {
        super(status, message, handshake);
    }

    public static class Parser extends Response.Parser<PlainResponse> {

        public Parser(String responseData) throws ResponseParsingException {
            super(responseData);
        }

        @Override
        protected PlainResponse createResult(ResponseStatus status,
                                             String message,
                                             Handshake handshake) {
            return createResponse(status, message, handshake);
        }

        /**
         * The handshake arrives null for ERROR status, since the base parse() discards it before
         * building.
         */
        @SuppressWarnings("WeakerAccess")
        protected PlainResponse createResponse(ResponseStatus status,
                                               String message,
                                               Handshake handshake) {
            return new PlainResponse(status, message, handshake);
        }
    }

}
