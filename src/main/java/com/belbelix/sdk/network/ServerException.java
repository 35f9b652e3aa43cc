/*
 * A subclass of IOException, so server refusals pass through the same throws clauses as network
 * failures.
 */
package com.belbelix.sdk.network;

import java.io.IOException;

/**
 * A request the server side refuses; it is not retried.
 */
public class ServerException extends IOException {

    public ServerException(String message) {
        super(message);
    }
}
