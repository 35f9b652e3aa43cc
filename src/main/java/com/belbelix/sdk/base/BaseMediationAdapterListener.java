package com.belbelix.sdk.base;

import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.mediation.AdapterStatus;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.Latency;
import com.belbelix.sdk.mediation.Latent;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.MediationListener;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.network.CallbackReportRequest;
import com.belbelix.sdk.network.ClickApiRequest;
import com.belbelix.sdk.network.ExternalReportApiRequest;
import com.belbelix.sdk.network.ImpressionApiRequest;

import java.util.Collections;
import java.util.List;

/**
 * Base class for listening to events coming from the {@link MediationAdapter}
 *
 * @param <Adapter> the {@link MediationAdapter} implementation
 * @param <T>       the {@link BaseAd} subclass to callback when certain events happen
 */
public class BaseMediationAdapterListener<Adapter extends MediationAdapter, T extends BaseAd<Adapter>>
        implements MediationListener {

    private final T ad;
    /**
     * One builder per listener. onStartLoad starts the client measure and both load outcomes stop
     * it before a report reads it.
     */
    private final Latency.Builder latency = new Latency.Builder();
    /**
     * Set when an impression is reported and cleared only when a banner loads, so each loaded ad
     * sends at most one impression report. The clickRecorded flag below follows the same rule for
     * clicks.
     */
    private boolean impressionRecorded;
    private boolean clickRecorded;
    public final MediationCommand mediationCommand;

    /**
     * @param ad               the {@link BaseAd} to callback
     * @param mediationCommand the mediation command of the adapter we listen
     */
    protected BaseMediationAdapterListener(final T ad,
                                           final MediationCommand mediationCommand) {
        this.ad = ad;
        this.mediationCommand = mediationCommand;
    }

    /**
     * Every public callback passes this guard. Events are dropped when there is no cursor or the
     * command is not the cursor's current one, so late callbacks from a replaced adapter change
     * nothing.
     */
    @Override
    public final void onStartLoad() {
        if (!isUnknownMediationCommand(mediationCommand)) {
            onStartLoad(mediationCommand);
        }
    }

    /**
     * The actual load start, after it is validated
     *
     * @param mediationCommand the mediation command of the adapter we listen
     */
    public void onStartLoad(final MediationCommand mediationCommand) {
        Logger.info(String.format("Ad from [%s] network is start load", mediationCommand.getAdNetworkId()));
        Logger.debug("With token: " + mediationCommand.getMediationToken());
        latency.startClientMeasure();
        // The timeout is this command's own networkTimeout, already clamped when the command was
        // built.
        ad.timeoutController.start(mediationCommand.getAdapterTimeoutMillis());
    }

    @Override
    public final void onFailedToLoad(final AdapterStatus adapterStatus) {
        if (!isUnknownMediationCommand(mediationCommand)) {
            onFailedToLoad(mediationCommand, adapterStatus);
        }
    }

    /**
     * The actual load fail, after it is validated
     *
     * @param mediationCommand the mediation command of the adapter we listen
     * @param adapterStatus    the result code
     */
    protected void onFailedToLoad(final MediationCommand mediationCommand,
                                  final AdapterStatus adapterStatus) {
        Logger.info(String.format("Ad from [%s] network is failed to load", mediationCommand.getAdNetworkId()));
        Logger.debug("With status: " + adapterStatus + ", with token: " + mediationCommand.getMediationToken());
        // Stopped before the report below is built, so the reported latency runs from load start
        // to this failure.
        latency.stopClientMeasure();
        ad.timeoutController.stop();

        // Reporting
        if (mediationCommand.getType() == CommandType.GET_CLIENT_AD) {
            // Only GET_CLIENT_AD commands send an external report here. GET_SERVER_AD and SHOW_AD
            // commands skip it.
            new ExternalReportApiRequest()
                    .withAdUnitId(ad.adUnitId)
                    .withAvailableAdapters(ad.availableAdapters)
                    .withBannerType(ad.adType)
                    .withAdNetworkId(mediationCommand.getAdNetworkId())
                    .withMediationToken(mediationCommand.getMediationToken())
                    .withLatency(latency.build())
                    .setStatus(adapterStatus)
                    .post(ad.context.getApplicationContext());
        }

        // Invalidate adapter
        if (ad.newAdapter != null) {
            // The failed adapter is invalidated before the next one takes its place in newAdapter.
            ad.newAdapter.invalidateAd();
        }

        // Try to load next AdNetwork
        if (ad.mediationCommandCursor != null && ad.mediationCommandCursor.hasNext()) {
            // Failover runs on the UI handler. Advancing the cursor makes this listener's command
            // unknown, so further callbacks from the failed adapter are ignored.
            BaseAd.UI_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ad.mediationCommandCursor = ad.mediationCommandCursor.next();
                        ad.newAdapter = ad.buildMediationAdapter(ad.mediationCommandCursor.current());
                        ad.newAdapter.loadAd();
                    } catch (InvalidConfigurationException exception) {
                        // A command the factory cannot build ends the chain with ERROR instead of
                        // moving on to the next command.
                        Logger.error("Exception in mediation response", exception);
                        ad.notifyOnAdFailed(ResponseStatus.ERROR);
                    }
                }
            });
        }
        // Notify ad fails
        else {
            // Make status
            final ResponseStatus status;
            // Adapter statuses not listed here map to null, and that null is passed as is to
            // notifyOnAdFailed.
            switch (adapterStatus) {
                case OK:
                    status = ResponseStatus.OK;
                    break;
                case EMPTY:
                    status = ResponseStatus.EMPTY;
                    break;
                case ERROR:
                    status = ResponseStatus.ERROR;
                    break;
                default:
                    status = null;
                    break;
            }

            // Cleanup front loading state if needed
            if (ad.adState == AdState.LOADING) {
                // Only a load in progress goes back to INITIAL. A failure in any other state
                // leaves that state unchanged.
                ad.setAdState(AdState.INITIAL);
            }

            // Ad failed callback
            BaseAd.UI_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    ad.notifyOnAdFailed(status);
                }
            });
        }
    }

    @Override
    public final void onBannerLoaded() {
        if (!isUnknownMediationCommand(mediationCommand)) {
            onBannerLoaded(mediationCommand);
        }
    }

    /**
     * The actual banner load, after it is validated
     *
     * @param mediationCommand the mediation command of the adapter we listen
     */
    protected void onBannerLoaded(final MediationCommand mediationCommand) {
        Logger.info(String.format("Ad from [%s] network is loaded", mediationCommand.getAdNetworkId()));
        Logger.debug("With token: " + mediationCommand.getMediationToken());
        latency.stopClientMeasure();
        // Invalidate old adapter
        if (ad.adapter != null) {
            // The previous adapter is invalidated before the new one is promoted, so the ad keeps
            // a single loaded adapter.
            ad.adapter.invalidateAd();
            ad.adapter = null;
        }

        // newAdapter is cleared after promotion so that a later failure does not invalidate the
        // adapter now in use.
        ad.adapter = ad.newAdapter;
        ad.newAdapter = null;
        ad.timeoutController.stop();

        // Reset some flags
        impressionRecorded = false;
        clickRecorded = false;

        // State and load time are set before the loaded callback is posted, so the client already
        // sees LOADED. elapsedRealtime is not affected by wall-clock changes.
        ad.setAdState(AdState.LOADED);

        // Store the time of loading
        ad.timeOfLoadMillis = SystemClock.elapsedRealtime();

        // Notify client
        BaseAd.UI_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                ad.notifyOnAdLoaded();
            }
        });

        // Reporting
        if (mediationCommand.getType() == CommandType.GET_CLIENT_AD) {
            // The loaded report always carries status OK. As on failure, only GET_CLIENT_AD
            // commands report here.
            new ExternalReportApiRequest()
                    .withAdUnitId(ad.adUnitId)
                    .withAvailableAdapters(ad.availableAdapters)
                    .withBannerType(ad.adType)
                    .withAdNetworkId(mediationCommand.getAdNetworkId())
                    .withMediationToken(mediationCommand.getMediationToken())
                    .withLatency(latency.build())
                    .setStatus(AdapterStatus.OK)
                    .post(ad.context.getApplicationContext());
        }

    }

    @Override
    public final void onBannerShow() {
        // Adapters that give no impression URLs still report an impression. The empty list only
        // skips the callback requests.
        onBannerShow(Collections.<String>emptyList());
    }

    @Override
    public final void onBannerShow(final List<String> impressionUrls) {
        if (!isUnknownMediationCommand(mediationCommand)) {
            onBannerShow(mediationCommand, impressionUrls);
        }
    }

    /**
     * The actual banner show, after it is validated
     *
     * @param mediationCommand the mediation command of the adapter we listen
     */
    protected void onBannerShow(final MediationCommand mediationCommand, final List<String> impressionUrls) {
        // Only the first show after a load is reported. Repeated shows, and shows that follow a
        // close, do nothing until the next banner loads.
        if (!impressionRecorded) {
            // Take note
            impressionRecorded = true;

            Logger.info(String.format("Ad from [%s] network is shown", mediationCommand.getAdNetworkId()));
            Logger.debug("With token: " + mediationCommand.getMediationToken());
            ad.adUnitStorage.startRequestTimeoutByImpression();
            ad.setAdState(AdState.IMPRESSION);

            // Ad open callback
            BaseAd.UI_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    ad.notifyOnAdOpened();
                }
            });

            // Reporting
            new ImpressionApiRequest()
                    .withAdUnitId(ad.adUnitId)
                    .withAvailableAdapters(ad.availableAdapters)
                    .withBannerType(ad.adType)
                    .withAdNetworkId(mediationCommand.getAdNetworkId())
                    .withMediationToken(mediationCommand.getMediationToken())
                    .withLatency(getLatency())
                    .post(ad.context.getApplicationContext());

            for (String url : impressionUrls) {
                new CallbackReportRequest().setUrl(url)
                        .post(ad.context.getApplicationContext());
            }

        }
    }

    @Override
    public final void onBannerClicked() {
        if (!isUnknownMediationCommand(mediationCommand)) {
            // A click without URLs that forces an impression also sends no impression URLs.
            onBannerClicked(mediationCommand, Collections.<String>emptyList(), Collections.<String>emptyList());
        }
    }

    @Override
    public final void onBannerClicked(final List<String> clickUrls, final List<String> impressionUrls) {
        if (!isUnknownMediationCommand(mediationCommand)) {
            onBannerClicked(mediationCommand, clickUrls, impressionUrls);
        }
    }

    /**
     * The actual banner click, after it is validated
     *
     * @param mediationCommand the mediation command of the adapter we listen
     */
    void onBannerClicked(final MediationCommand mediationCommand, final List<String> clickUrls,
                         final List<String> impressionUrls) {
        if (!clickRecorded) {
            // Take note
            clickRecorded = true;

            // Make sure that a click is accompanied with an impression.
            if (!impressionRecorded) {
                // A click with no prior impression reports the impression first. The impression
                // request then goes out before the click request, and the state ends at CLICK, not
                // IMPRESSION.
                onBannerShow(mediationCommand, impressionUrls);
            }

            Logger.info(String.format("Ad from [%s] network is clicked", mediationCommand.getAdNetworkId()));
            Logger.debug("With token: " + mediationCommand.getMediationToken());
            ad.adUnitStorage.startRequestTimeoutByClick();
            ad.setAdState(AdState.CLICK);

            // Ad clicked callback
            BaseAd.UI_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    ad.notifyOnAdClicked();
                }
            });

            // Reporting
            new ClickApiRequest()
                    .withAdUnitId(ad.adUnitId)
                    .withAvailableAdapters(ad.availableAdapters)
                    .withBannerType(ad.adType)
                    .withAdNetworkId(mediationCommand.getAdNetworkId())
                    .withMediationToken(mediationCommand.getMediationToken())
                    .post(ad.context.getApplicationContext());

            for (String url : clickUrls) {
                new CallbackReportRequest().setUrl(url)
                        .post(ad.context.getApplicationContext());
            }
        }
    }

    @Override
    public final void onBannerClose() {
        if (!isUnknownMediationCommand(mediationCommand)) {
            onBannerClose(mediationCommand);
        }
    }

    /**
     * The actual banner close, after it is validated
     *
     * @param mediationCommand the mediation command of the adapter we listen
     */
    private void onBannerClose(final MediationCommand mediationCommand) {
        Logger.info(String.format("Ad from [%s] network is closed", mediationCommand.getAdNetworkId()));
        Logger.debug("With token: " + mediationCommand.getMediationToken());
        // Closing does not reset the impression and click flags; only a new load does.
        ad.setAdState(AdState.INITIAL);

        // Ad closed callback
        BaseAd.UI_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                ad.notifyOnAdClosed();
            }
        });

    }

    /**
     * Checks if the given command is one of the current we are executing.
     *
     * @param mediationCommand the mediation command of the adapter we listen
     * @return true if unknown
     */
    public boolean isUnknownMediationCommand(final MediationCommand mediationCommand) {
        // While the cursor is null, every event counts as unknown.
        return ad.mediationCommandCursor == null || !mediationCommand.equals(ad.mediationCommandCursor.current());
    }

    /**
     * @return the measured latency info.
     */
    @Nullable
    private Latency getLatency() {
        // Latency comes from the adapter promoted in onBannerLoaded. An adapter that is not Latent
        // yields a null latency in the impression report.
        if (ad.adapter instanceof Latent) {
            return ((Latent) ad.adapter).getLatency();
        } else {
            return null;
        }
    }
}
