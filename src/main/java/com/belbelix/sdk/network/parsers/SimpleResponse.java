/*
 * Response with only the common status, message and handshake. Its Parser adds nothing to the base
 * validation, and parse() reaches createResponse through createResult.
 */
package com.belbelix.sdk.network.parsers;

import com.belbelix.sdk.base.Handshake;
import com.belbelix.sdk.mediation.ResponseStatus;

public class SimpleResponse extends Response {

    private SimpleResponse(ResponseStatus status,
                           String message,
                           Handshake handshake) {
        super(status, message, handshake);
    }

    public static class Parser extends Response.Parser<SimpleResponse> {

        public Parser(String responseData) throws ResponseParsingException {
            super(responseData);
        }

        @Override
        protected SimpleResponse createResult(ResponseStatus status,
                                              String message,
                                              Handshake handshake) {
            return createResponse(status, message, handshake);
        }

        /**
         * For ERROR status the handshake here is null because the base parse() drops it; for OK
         * and EMPTY it is a built handshake.
         */
        @SuppressWarnings("WeakerAccess")
        protected SimpleResponse createResponse(ResponseStatus status,
                                                String message,
                                                Handshake handshake) {
            return new SimpleResponse(status, message, handshake);
        }
    }

}
