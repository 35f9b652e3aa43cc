/*
 * Loads an ad through a server-chosen chain of mediation commands. loadAd marks the ad LOADING and
 * runs a MediationLoader on a private single-thread dispatcher. On success it posts startMediation
 * to the main thread, which builds an adapter for the first command into newAdapter and starts it.
 * Failures reset the state and post notifyOnAdFailed to the main thread. TimeoutController and all
 * notifications share UI_HANDLER, so adapter handling and timeouts run on the main thread. destroy
 * releases the loader, stops the timer and invalidates both adapters.
 */
package com.belbelix.sdk.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.mediation.BannerSize;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.network.Loader;
import com.belbelix.sdk.network.LoaderSingleThreadDispatcher;
import com.belbelix.sdk.network.MediationCall;
import com.belbelix.sdk.network.MediationLoader;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.network.parsers.MediationResponse;

import java.io.IOException;
import java.util.List;
import java.util.Set;

/**
 * An ad loaded through mediation. {@link #loadAd()} asks the server for the ad unit's commands
 * (after a handshake if needed) and loads the first; {@link BaseMediationAdapterListener} moves on
 * to the next one when a command fails or runs out of time.
 *
 * @param <A> the adapter type of the subclass.
 */
public abstract class BaseAd<A extends MediationAdapter> implements Ad {

    /**
     * Every BaseAd posts to this single main-looper handler; the timeout controller's callbacks
     * are keyed by the controller object, so removing them touches no other posts.
     */
    public static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    protected final Context context;
    protected final String adUnitId;
    protected final AdType adType;
    protected final BannerSize bannerSize;
    protected final Set<String> availableAdapters;
    protected final AdUnitStorage adUnitStorage;

    /**
     * The loaded adapter, and the one loading.
     */
    protected MediationAdapter adapter;
    protected MediationAdapter newAdapter;

    /**
     * Created fresh at index 0 for each mediation run; set to null by destroy.
     */
    protected MediationCommandCursor mediationCommandCursor;
    protected final TimeoutController timeoutController = new TimeoutController();
    /**
     * Only LOADED makes isReady true; LOADING blocks a second loadAd.
     */
    protected AdState adState = AdState.INITIAL;
    protected long timeOfLoadMillis;

    /**
     * Released in destroy, after which no more loader callbacks are expected for this ad.
     */
    private final LoaderSingleThreadDispatcher dispatcher =
            new LoaderSingleThreadDispatcher("Belbelix_Loader_Mediation");

    protected BaseAd(@NonNull Context context, @NonNull String adUnitId, @NonNull AdType adType,
                     @NonNull BannerSize bannerSize, @NonNull Set<String> availableAdapters,
                     @NonNull AdUnitStorage adUnitStorage) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.adType = adType;
        this.bannerSize = bannerSize;
        this.availableAdapters = availableAdapters;
        this.adUnitStorage = adUnitStorage;
    }

    protected abstract void notifyOnAdLoaded();

    protected abstract void notifyOnAdFailed(ResponseStatus status);

    protected abstract void notifyOnAdOpened();

    protected abstract void notifyOnAdClicked();

    protected abstract void notifyOnAdClosed();

    protected abstract MediationAdapter buildMediationAdapter(@NonNull MediationCommand mediationCommand)
            throws InvalidConfigurationException;

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public boolean isReady() {
        return adState == AdState.LOADED;
    }

    protected void setAdState(AdState adState) {
        this.adState = adState;
    }

    /**
     * Starts a load unless one is running. The result comes to notifyOnAdLoaded or
     * notifyOnAdFailed on the main thread.
     */
    public void loadAd() {
        // A repeated call while loading only logs. From INITIAL, LOADED, IMPRESSION or CLICK a new
        // load starts.
        if (adState == AdState.LOADING) {
            Logger.debug("Ad <" + adUnitId + "> is already loading");
            return;
        }
        setAdState(AdState.LOADING);
        // Each load gets a new loader, call and HttpClient, so nothing carries over from an
        // earlier request.
        final MediationLoader loader = new MediationLoader(context, new MediationCall(adUnitId,
                availableAdapters, adType, adUnitStorage, new HttpClient()));
        dispatcher.enqueue(loader, new Loader.Callback() {
            @Override
            public void onLoadCanceled(Loader.Loadable loadable) {
            }

            @Override
            public void onLoadCompleted(Loader.Loadable loadable) {
                final MediationResponse response = loader.getResponse();
                // A non-OK status is passed on as it is. OK with an empty command list becomes
                // EMPTY, so notifyOnAdFailed never receives OK.
                if (response.getStatus() != ResponseStatus.OK || response.getMediationCommands().isEmpty()) {
                    failLoad(response.getStatus() == ResponseStatus.OK ? ResponseStatus.EMPTY : response.getStatus());
                    return;
                }
                final List<MediationCommand> commands = response.getMediationCommands();
                // Adapters are built and started on the main thread, not on the loader's callback
                // thread.
                UI_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        startMediation(commands);
                    }
                });
            }

            @Override
            public void onLoadError(Loader.Loadable loadable, IOException exception) {
                Logger.error("Mediation request failed for <" + adUnitId + ">", exception);
                failLoad(ResponseStatus.ERROR);
            }
        });
    }

    private void startMediation(List<MediationCommand> commands) {
        // If destroy or a failure reset the state while the post was pending, the result is
        // dropped.
        if (adState != AdState.LOADING) {
            return;
        }
        mediationCommandCursor = new MediationCommandCursor(commands, 0);
        try {
            // An exception building the first command's adapter fails the whole load here with
            // ERROR.
            newAdapter = buildMediationAdapter(mediationCommandCursor.current());
            newAdapter.loadAd();
        } catch (InvalidConfigurationException exception) {
            Logger.error("Exception in mediation response", exception);
            failLoad(ResponseStatus.ERROR);
        }
    }

    private void failLoad(final ResponseStatus status) {
        // Only a running load is reset; other states are left as they are, but the failure is
        // still posted.
        if (adState == AdState.LOADING) {
            setAdState(AdState.INITIAL);
        }
        // Posted so subclasses always get the failure on the main thread, even when it comes from
        // the loader thread.
        UI_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                notifyOnAdFailed(status);
            }
        });
    }

    @Override
    public void destroy() {
        // The dispatcher is released and the timer stopped before the adapters are invalidated, so
        // neither a late load result nor a timeout reaches an adapter being torn down.
        dispatcher.release();
        timeoutController.stop();
        mediationCommandCursor = null;
        if (newAdapter != null) {
            newAdapter.invalidateAd();
            newAdapter = null;
        }
        if (adapter != null) {
            adapter.invalidateAd();
            adapter = null;
        }
        // Reset to INITIAL, so a later loadAd can start again.
        setAdState(AdState.INITIAL);
    }

    /**
     * A position in the mediation response's commands.
     */
    protected static final class MediationCommandCursor {

        private final List<MediationCommand> commands;
        private final int index;

        MediationCommandCursor(List<MediationCommand> commands, int index) {
            this.commands = commands;
            this.index = index;
        }

        boolean hasNext() {
            // With three commands, index 1 gives true (2 < 3) and index 2 gives false.
            return index + 1 < commands.size();
        }

        MediationCommandCursor next() {
            // Does not check bounds; current() on the result throws IndexOutOfBoundsException
            // unless hasNext was true.
            return new MediationCommandCursor(commands, index + 1);
        }

        MediationCommand current() {
            return commands.get(index);
        }
    }

    /**
     * Interrupts the loading adapter when its command's time is up; it then fails over.
     */
    protected final class TimeoutController implements Runnable {

        void start(long timeoutMillis) {
            // Any pending run is removed first, so only one timeout is pending and a restart
            // counts from now.
            UI_HANDLER.removeCallbacks(this);
            UI_HANDLER.postDelayed(this, timeoutMillis);
        }

        void stop() {
            UI_HANDLER.removeCallbacks(this);
        }

        @Override
        public void run() {
            // With no adapter loading, a timeout that fires does nothing.
            if (newAdapter != null) {
                Logger.info("Ad of <" + adUnitId + "> timed out");
                newAdapter.interruptLoadAd();
            }
        }
    }
}
