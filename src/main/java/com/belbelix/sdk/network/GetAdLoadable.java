/*
 * Wraps a GetAdCall as a Loader task. load runs the call synchronously on the loader's thread and
 * keeps the response in a volatile field for getResult. cancelLoad only sets a flag and does not
 * interrupt a call in progress.
 */
package com.belbelix.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.network.parsers.GetAdResponse;

import java.io.IOException;

public class GetAdLoadable implements Loader.Loadable {

    @NonNull
    private final Context context;
    @NonNull
    private final GetAdCall call;

    private volatile boolean cancelled;

    private volatile GetAdResponse result;

    public GetAdLoadable(@NonNull Context context, @NonNull GetAdCall getAdCall) {
        this.context = context;
        call = getAdCall;
    }

    @Nullable
    public GetAdResponse getResult() {
        return result;
    }

    @Override
    public void cancelLoad() {
        cancelled = true;
    }

    @Override
    public boolean isLoadCanceled() {
        return cancelled;
    }

    /**
     * If execute throws, result keeps its previous value, which is null on a fresh instance.
     */
    @Override
    public void load() throws IOException, InterruptedException {
        //noinspection unchecked
        result = (GetAdResponse) call.execute(context);
    }
}
