package com.belbelix.sdk.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.network.http.HttpClient;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Just a Handler that handles each incoming Message by executing a Request that's passed as an
 * argument
 *
 */
public final class RequestHandler extends Handler {
    private CompletionListener listener;
    private final HttpClient httpClient;
    /**
     * Held weakly so queued messages do not keep a Context alive; once it is cleared, messages are
     * dropped and the listener is not called.
     */
    private final WeakReference<Context> contextRef;

    /**
     * Public constructor
     *
     * @param context Any Context instance
     * @param looper  Any Looper instance that we want this Handler to subscribe to
     */
    public RequestHandler(@NonNull Context context, @Nullable Looper looper, @NonNull HttpClient httpClient) {
        super(looper);
        this.contextRef = new WeakReference<>(context);
        this.httpClient = httpClient;
    }

    @Override
    public void handleMessage(Message msg) {
        final Context context = contextRef.get();
        if (context == null) {
            Logger.error("Failed to send network request. Context reference is cleared");
        } else {
            boolean retry = false;
            Request request = null;
            try {
                request = (Request) msg.obj;
                if (request != null) {
                    // numFailures counts earlier failed attempts of this same request and is
                    // carried across retries.
                    if (request.numFailures > 0) {
                        Logger.debug(request.numFailures + " attempt to resend request");
                    }
                    request.execute(context, httpClient);
                }
            } catch (ServerException e) {
                // A ServerException is logged and never retried; the listener still gets
                // onComplete.
                Logger.error(e.getMessage());
            } catch (IOException e) {
                Logger.error("Failed to send network request", e);
                // request is non-null here, since only execute can throw. Delays: 0 failures give
                // 1 s and 11 give 2048 s; at 12 the 4096 s delay is over the limit, so a request
                // gets at most 13 attempts.
                final long delay = RetryPolicy.retryDelay(request.numFailures);
                Logger.debug("Next attempt will be in " + (delay / 1000) + " seconds");
                if (RetryPolicy.shouldRetry(delay)) {
                    //will retry
                    request.numFailures++;
                    // The retry keeps the same requestId in arg1, so the listener hears of the
                    // request once, after its last attempt.
                    Message next = createMessage(msg.arg1, request);
                    sendMessageDelayed(next, delay);

                    retry = true;
                }
            } finally {
                // Runs on success, on a null request, after a ServerException and on unchecked
                // exceptions; it is skipped only when a retry was scheduled.
                if (!retry && listener != null) {
                    listener.onComplete(msg.arg1);
                }
            }
        }
    }

    public void setListener(CompletionListener listener) {
        this.listener = listener;
    }

    /**
     * Creates an empty message and sets the given Request as its object.
     *
     * @param requestId {@code arg1}
     * @param request   {@code obj}
     * @return A new Message, already set and ready to be sent to the Handler
     */
    public Message createMessage(int requestId, @NonNull Request request) {
        // obtainMessage takes a pooled Message already targeted at this handler.
        final Message msg = obtainMessage();
        msg.arg1 = requestId;
        msg.obj = request;
        return msg;
    }

    public interface CompletionListener {
        /**
         * Called when handleMessage completes without scheduling a retry
         */
        void onComplete(int requestId);
    }
}
