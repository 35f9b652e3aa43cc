/*
 * Turns a status code and the body's stream into content; a failure to read or parse reaches the
 * caller as an IOException.
 */
package com.belbelix.sdk.network.http;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a response body into content.
 */
public interface ResponseContentFactory<T> {

    ResponseContent<T> create(int statusCode, InputStream input) throws IOException;
}
