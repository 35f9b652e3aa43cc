/*
 * Adapts a server-mediated native ad. Construction hands the command, loadable and listener to
 * ServerAdMediationAdapter. The view-registration and asset calls are forwarded to the inner
 * adapter field inherited from that base. Until that field is set, the registration calls do
 * nothing and getNativeAssets returns null. The inner adapter comes from initBelbelixAdapter as a
 * NativeAdMediationAdapter built with the options and storage kept here.
 */
package com.belbelix.sdk.nativeassets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.belbelix.sdk.adapters.ServerAdMediationAdapter;
import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.base.GetServerAdCommand;
import com.belbelix.sdk.base.ShowAdCommand;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.ViewImpressionTrackerManager;
import com.belbelix.sdk.nativeassets.mediation.NativeAdResourceLoaderOptions;
import com.belbelix.sdk.nativeassets.model.NativeAdData;
import com.belbelix.sdk.nativeassets.model.NativeAssets;
import com.belbelix.sdk.network.GetAdLoadable;

import java.util.Collection;

/**
 * Internal class serving as an Belbelix server adapter for NativeAssets ads.
 */
class NativeAssetsServerAdAdapter extends ServerAdMediationAdapter implements NativeAssetsAdapter {

    /**
     * Kept only so createShowAdAdapter can build the inner adapter.
     */
    private final NativeAdResourceLoaderOptions options;
    private final AdUnitStorage adUnitStorage;

    NativeAssetsServerAdAdapter(@NonNull Context context,
                                @NonNull GetServerAdCommand mediationCommand,
                                @NonNull NativeAdResourceLoaderOptions options,
                                @NonNull GetAdLoadable loadable,
                                @NonNull AdUnitStorage adUnitStorage,
                                @NonNull NativeAssetsAdListener mediationListener) {
        super(context, mediationCommand, loadable, mediationListener);
        this.options = options;
        this.adUnitStorage = adUnitStorage;
    }

    /**
     * The cast to NativeAssetsAdapter holds for inner adapters made by createShowAdAdapter. A null
     * adapter means none exists yet, and the call is then dropped without error. The forwarders
     * below follow the same pattern.
     */
    @Override
    public void registerImpression(@NonNull View trackingView) {
        if (adapter != null) {
            ((NativeAssetsAdapter) adapter).registerImpression(trackingView);
        }
    }

    @Override
    public void registerClicks(@NonNull Collection<View> clickableViews) {
        if (adapter != null) {
            ((NativeAssetsAdapter) adapter).registerClicks(clickableViews);
        }
    }

    @Override
    public void registerAdChoiceClick(@NonNull View adChoiceView) {
        if (adapter != null) {
            ((NativeAssetsAdapter) adapter).registerAdChoiceClick(adChoiceView);
        }
    }

    @Override
    public void clearViews() {
        if (adapter != null) {
            ((NativeAssetsAdapter) adapter).clearViews();
        }
    }

    @Nullable
    @Override
    public NativeAssets getNativeAssets() {
        // Callers must handle null, which is returned while no inner adapter exists.
        return adapter != null ? ((NativeAssetsAdapter) adapter).getNativeAssets() : null;
    }

    @NonNull
    @Override
    protected MediationAdapter initBelbelixAdapter(@NonNull ShowAdCommand showAdCommand)
            throws InvalidConfigurationException {
        // Overrides the base hook and narrows its result to a native adapter.
        return createShowAdAdapter(showAdCommand);
    }

    @NonNull
    protected NativeAssetsAdapter createShowAdAdapter(@NonNull ShowAdCommand showAdCommand)
            throws InvalidConfigurationException {
        final NativeAdData nativeAdData = showAdCommand.getNativeData();
        // Missing native data is rejected here, just as in the factory's buildShowAd.
        if (nativeAdData == null) {
            throw new InvalidConfigurationException("ShowAdCommand has not nativeAdData");
        }
        // The constructor accepts only a NativeAssetsAdListener, which is what makes the listener
        // cast hold.
        return new NativeAdMediationAdapter(context,
                showAdCommand.getNativeData(),
                showAdCommand.getCallbacks(),
                adUnitStorage,
                options,
                (NativeAssetsAdListener) mediationListener, new ViewImpressionTrackerManager());
    }
}
