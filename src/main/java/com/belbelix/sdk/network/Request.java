/*
 * Base for parcelable reports that post themselves to one shared background HandlerThread;
 * subclasses implement execute, and a RequestHandler created on each post sends them.
 */
package com.belbelix.sdk.network;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Parcelable;

import com.belbelix.sdk.network.http.HttpClient;

import java.io.IOException;

/**
 * A report sent in the background; a failed send is retried by {@link RequestHandler}.
 */
public abstract class Request implements Parcelable {

    /**
     * Shared by all requests and recreated under the class lock when it is missing or has ended.
     */
    private static HandlerThread thread;
    /**
     * Increased by one on each post under the class lock, so concurrent posts never get the same
     * id; past Integer.MAX_VALUE it wraps to negative values.
     */
    private static int nextRequestId;

    int numFailures;

    public abstract void execute(Context context, HttpClient httpClient) throws IOException;

    public void post(Context context) {
        final RequestHandler requestHandler;
        final int requestId;
        synchronized (Request.class) {
            // One background thread sends all reports, in order.
            if (thread == null || !thread.isAlive()) {
                thread = new HandlerThread("Belbelix_Requests");
                thread.start();
            }
            // The application context keeps a pending request from holding on to an activity; each
            // post gets its own handler and HttpClient, all bound to the same looper.
            requestHandler = new RequestHandler(context.getApplicationContext(), thread.getLooper(), new HttpClient());
            requestId = nextRequestId++;
        }
        // Sent outside the lock; the looper handles the messages one at a time in the order they
        // arrive.
        requestHandler.sendMessage(requestHandler.createMessage(requestId, this));
    }
}
