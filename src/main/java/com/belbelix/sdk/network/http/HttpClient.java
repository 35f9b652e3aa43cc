/*
 * Sends one HTTP request per call over HttpURLConnection and passes the response stream to a
 * factory that turns it into typed content. A request with a body becomes a JSON POST with
 * fixed-length streaming; without a body the connection's default method is used. Error statuses
 * are read from the error stream, a missing stream is replaced by an empty one, and the connection
 * is disconnected whatever happens. The overload without a factory decodes the body as UTF-8 text.
 */
package com.belbelix.sdk.network.http;

import android.support.annotation.NonNull;

import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.utils.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends requests over HttpURLConnection.
 */
public class HttpClient {

    /**
     * Thirty seconds, applied separately to connecting and to reading.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    /**
     * Whether text bodies are written to the debug log.
     */
    private final boolean logContent;

    public HttpClient() {
        // Logging of bodies is on unless a caller asks otherwise.
        this(true);
    }

    public HttpClient(boolean logContent) {
        this.logContent = logContent;
    }

    /**
     * @return the response with its body as text.
     */
    public HttpResponse<String> execute(@NonNull HttpRequest request) throws IOException {
        return execute(request, new ResponseContentFactory<String>() {
            @Override
            public ResponseContent<String> create(int statusCode, InputStream input) throws IOException {
                // The whole body is read into memory and decoded as UTF-8, whatever charset the
                // response declares.
                final String text = new String(IOUtils.toByteArray(input), StandardCharsets.UTF_8);
                return new ResponseContent<String>() {
                    @Override
                    public String getContent() {
                        return text;
                    }
                };
            }
        });
    }

    public <T> HttpResponse<T> execute(@NonNull HttpRequest request,
                                       @NonNull ResponseContentFactory<T> factory) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                // Headers are set before the POST's Content-Type, so a Content-Type given in the
                // request is replaced for requests with a body.
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (request.body != null) {
                if (logContent) {
                    // Logs the full request body whenever logging is on.
                    Logger.debug("POST " + request.url + " " + request.body);
                }
                // Encoded first so that the fixed length is the exact byte count: "é" is one char
                // but two UTF-8 bytes.
                final byte[] body = request.body.getBytes(StandardCharsets.UTF_8);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // Fixed-length mode sends Content-Length and streams the body without buffering
                // it; writing a different number of bytes fails.
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            // Sends the request if it has not gone yet and blocks until the status line arrives.
            final int statusCode = connection.getResponseCode();
            // Statuses of 400 and above are read from getErrorStream, because getInputStream
            // throws for them.
            InputStream input = statusCode < HttpURLConnection.HTTP_BAD_REQUEST
                    ? connection.getInputStream() : connection.getErrorStream();
            if (input == null) {
                // getErrorStream can return null when there is no error body, so the factory
                // always gets a readable stream.
                input = new ByteArrayInputStream(new byte[0]);
            }
            try {
                final T content = factory.create(statusCode, input).getContent();
                if (logContent && content instanceof String) {
                    Logger.debug(statusCode + " " + request.url + " " + content);
                }
                // Headers are read while the connection is still open, before the outer finally
                // disconnects it.
                return new HttpResponse<>(statusCode, content, connection.getHeaderFields());
            } finally {
                // The stream is closed even when the factory throws, and before the connection is
                // disconnected.
                IOUtils.closeQuietly(input);
            }
        } finally {
            // Runs on every path, including failures while writing the body or reading the
            // response.
            connection.disconnect();
        }
    }
}
