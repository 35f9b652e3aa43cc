/*
 * An IOException for a response that can't be read, so it passes through methods such as
 * ResponseContentFactory.create that declare IOException.
 */
package com.belbelix.sdk.network.parsers;

import java.io.IOException;

/**
 * A server response that can't be read.
 */
public class ResponseParsingException extends IOException {

    public ResponseParsingException(String message) {
        super(message);
    }

    public ResponseParsingException(String message, Throwable cause) {
        super(message, cause);
    }
}
