/*
 * Wraps the content that a ResponseContentFactory read from a response body.
 */
package com.belbelix.sdk.network.http;

public interface ResponseContent<T> {

    T getContent();
}
