/*
 * Contract between a cancelable unit of background work and the callback that learns how it ended:
 * canceled, completed, or failed with an IOException.
 */
package com.belbelix.sdk.network;

import java.io.IOException;

/**
 * Background loads and their results.
 */
public interface Loader {

    interface Loadable {

        void cancelLoad();

        boolean isLoadCanceled();

        void load() throws IOException, InterruptedException;
    }

    interface Callback {

        void onLoadCanceled(Loadable loadable);

        void onLoadCompleted(Loadable loadable);

        void onLoadError(Loadable loadable, IOException exception);
    }
}
