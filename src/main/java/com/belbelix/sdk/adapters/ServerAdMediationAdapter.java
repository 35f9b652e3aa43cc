/*
 * Fetches one ad from the server and then delegates everything to a second adapter built from the
 * server's answer. loadAd reports the start and queues the GetAdLoadable on its own single-thread
 * dispatcher. The loader's callbacks check the response, store the returned ShowAdCommand on the
 * GetServerAdCommand, ask the subclass for the adapter and start its load. Until that adapter
 * exists, lifecycle calls are no-ops and an interrupt fails the load directly. Afterwards they are
 * all forwarded to it.
 */
package com.belbelix.sdk.adapters;

import android.content.Context;
import android.support.annotation.NonNull;

import com.belbelix.sdk.base.GetServerAdCommand;
import com.belbelix.sdk.base.ShowAdCommand;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.mediation.AdapterStatus;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.MediationListener;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.network.GetAdLoadable;
import com.belbelix.sdk.network.Loader;
import com.belbelix.sdk.network.LoaderSingleThreadDispatcher;
import com.belbelix.sdk.network.parsers.GetAdResponse;

import java.io.IOException;

/**
 * Runs a GET_SERVER_AD command: fetches the ad from the server (getAd), then hands the SHOW_AD
 * command it answers with to the adapter that the subclass makes for it.
 */
public abstract class ServerAdMediationAdapter implements MediationAdapter, Loader.Callback {

    protected final Context context;
    protected final MediationListener mediationListener;
    /**
     * Null until a server response with status OK and a show command has produced an adapter;
     * every forwarding method checks it for null.
     */
    protected MediationAdapter adapter;

    private final GetServerAdCommand command;
    private final GetAdLoadable loadable;
    /**
     * Each instance owns its loader thread, which invalidateAd releases.
     */
    private final LoaderSingleThreadDispatcher dispatcher =
            new LoaderSingleThreadDispatcher("Belbelix_Loader_GetAd");

    protected ServerAdMediationAdapter(@NonNull Context context,
                                       @NonNull GetServerAdCommand command,
                                       @NonNull GetAdLoadable loadable,
                                       @NonNull MediationListener mediationListener) {
        this.context = context;
        this.command = command;
        this.loadable = loadable;
        this.mediationListener = mediationListener;
    }

    /**
     * @return the adapter that loads and shows the server's ad.
     */
    @NonNull
    protected abstract MediationAdapter initBelbelixAdapter(@NonNull ShowAdCommand showAdCommand)
            throws InvalidConfigurationException;

    @Override
    public void loadAd() {
        // The start is reported before the request is queued, so the listener always hears
        // onStartLoad before any failure from this adapter.
        mediationListener.onStartLoad();
        dispatcher.enqueue(loadable, this);
    }

    @Override
    public void onLoadCompleted(Loader.Loadable loadable) {
        // The result is read from the stored loadable (the one queued in loadAd), not from the
        // callback argument.
        final GetAdResponse response = this.loadable.getResult();
        final ShowAdCommand showAdCommand = response == null ? null : response.getMediationCommand();
        // Three cases fail the load: no response at all, a status other than OK, or OK without a
        // show command.
        if (response == null || response.getStatus() != ResponseStatus.OK || showAdCommand == null) {
            Logger.info("No server ad: " + (response == null ? null : response.getMessage()));
            // Only a server EMPTY maps to AdapterStatus.EMPTY. A null response, ERROR, or OK with
            // no command all report ERROR.
            mediationListener.onFailedToLoad(response != null && response.getStatus() == ResponseStatus.EMPTY
                    ? AdapterStatus.EMPTY : AdapterStatus.ERROR);
            return;
        }
        // The command is stored before the adapter is built, so the GetServerAdCommand already
        // holds it if building throws.
        command.setShowAdCommand(showAdCommand);
        try {
            adapter = initBelbelixAdapter(showAdCommand);
        } catch (InvalidConfigurationException e) {
            Logger.error("Invalid server ad", e);
            mediationListener.onFailedToLoad(AdapterStatus.ERROR);
            return;
        }
        adapter.loadAd();
    }

    @Override
    public void onLoadError(Loader.Loadable loadable, IOException exception) {
        Logger.error("Failed to get the server ad", exception);
        mediationListener.onFailedToLoad(AdapterStatus.ERROR);
    }

    /**
     * A canceled load sends nothing to the listener.
     */
    @Override
    public void onLoadCanceled(Loader.Loadable loadable) {
    }

    @Override
    public void interruptLoadAd() {
        // Once the server has answered, the built adapter handles the interrupt. Before that, the
        // pending getAd request is dropped through invalidateAd and the load is reported failed
        // with ERROR.
        if (adapter != null) {
            adapter.interruptLoadAd();
        } else {
            invalidateAd();
            mediationListener.onFailedToLoad(AdapterStatus.ERROR);
        }
    }

    @Override
    public void invalidateAd() {
        // The dispatcher is released first, so no getAd callback can build a new adapter after
        // this point.
        dispatcher.release();
        if (adapter != null) {
            adapter.invalidateAd();
        }
    }

    @Override
    public void onActivityDestroyed() {
        if (adapter != null) {
            adapter.onActivityDestroyed();
        }
    }

    @Override
    public void onActivityPaused() {
        if (adapter != null) {
            adapter.onActivityPaused();
        }
    }

    @Override
    public void onActivityResumed() {
        if (adapter != null) {
            adapter.onActivityResumed();
        }
    }
}
