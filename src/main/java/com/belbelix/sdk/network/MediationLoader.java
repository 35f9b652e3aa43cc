/*
 * Wraps one MediationCall so that a loader can run it on a worker thread and have it cancelled.
 * The response and the cancel flag are volatile, so another thread can read them. load does not
 * consult the cancel flag itself; callers poll isLoadCanceled.
 */
package com.belbelix.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.network.parsers.MediationResponse;

import java.io.IOException;

/**
 * This is {@link Loader.Loadable} wrapper of {@link MediationCall}
 */
public class MediationLoader implements Loader.Loadable {

    private final Context context;
    private final MediationCall call;

    private volatile boolean canceled;
    /**
     * Stays null until load returns normally; it remains null if call.execute throws.
     */
    private volatile MediationResponse response;

    public MediationLoader(@NonNull Context context, @NonNull MediationCall call) {
        this.context = context;
        this.call = call;
    }

    @Nullable
    public MediationResponse getResponse() {
        return response;
    }

    @Override
    public void cancelLoad() {
        // Only sets the flag; a call that is already running is not interrupted.
        canceled = true;
    }

    @Override
    public boolean isLoadCanceled() {
        return canceled;
    }

    @Override
    public void load() throws IOException, InterruptedException {
        // Exceptions from the call propagate and leave response unchanged.
        response = call.execute(context);
    }
}
