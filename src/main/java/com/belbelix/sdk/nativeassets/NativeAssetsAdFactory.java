/*
 * Turns the three kinds of mediation commands into adapters for native asset ads, all built from
 * the context, ad unit id, prefetch options, storage and listener given at construction. The three
 * build overloads only delegate to typed helpers that return NativeAssetsAdapter. Client commands
 * are always rejected. Show commands become a NativeAdMediationAdapter over the command's native
 * data. Server commands become a NativeAssetsServerAdAdapter that carries a GetAdCall for a native
 * ad.
 */
package com.belbelix.sdk.nativeassets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.base.GetClientAdCommand;
import com.belbelix.sdk.base.GetServerAdCommand;
import com.belbelix.sdk.base.ShowAdCommand;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.mediation.BannerSize;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.MediationAdapterFactory;
import com.belbelix.sdk.mediation.ViewImpressionTrackerManager;
import com.belbelix.sdk.nativeassets.mediation.NativeAdResourceLoaderOptions;
import com.belbelix.sdk.nativeassets.model.NativeAdData;
import com.belbelix.sdk.network.GetAdCall;
import com.belbelix.sdk.network.GetAdLoadable;
import com.belbelix.sdk.network.http.HttpClient;

import java.util.Collections;

/**
 * Internal class for handling instantiation of mediation adapters
 */
class NativeAssetsAdFactory extends MediationAdapterFactory {

    /**
     * These five values are passed on to every adapter this factory builds, whatever the command.
     */
    private final Context context;
    private final String adUnitId;
    private final NativeAdResourceLoaderOptions options;
    private final AdUnitStorage adUnitStorage;
    private final NativeAssetsAdImpl.NativeAssetsMediationListener listener;

    NativeAssetsAdFactory(Context context,
                          String adUnitId,
                          NativeAdResourceLoaderOptions options,
                          AdUnitStorage adUnitStorage,
                          NativeAssetsAdImpl.NativeAssetsMediationListener listener) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.options = options;
        this.adUnitStorage = adUnitStorage;
        this.listener = listener;
    }

    @Override
    @NonNull
    public MediationAdapter build(@NonNull GetClientAdCommand command) throws InvalidConfigurationException {
        return buildClientAd(command);
    }

    @NonNull
    @Override
    public MediationAdapter build(@NonNull GetServerAdCommand command) throws InvalidConfigurationException {
        return buildServerAd(command);
    }

    @Override
    @NonNull
    public MediationAdapter build(@NonNull ShowAdCommand command) throws InvalidConfigurationException {
        return buildShowAd(command);
    }

    @NonNull
    public NativeAssetsAdapter buildClientAd(@NonNull GetClientAdCommand command) throws InvalidConfigurationException {
        // Client-side commands are never supported for this ad type, so this always throws, and so
        // does build(GetClientAdCommand).
        throw new InvalidConfigurationException("Not supported in NativeAssetsAd");
    }

    @NonNull
    public NativeAssetsAdapter buildShowAd(@NonNull ShowAdCommand command) throws InvalidConfigurationException {
        final NativeAdData nativeAdData = command.getNativeData();
        // Without native data there is nothing to render, so the command is rejected rather than
        // producing an adapter with no ad.
        if (nativeAdData == null) {
            throw new InvalidConfigurationException("Not supported in NativeAssetsAd");
        }
        // Each adapter gets its own new impression tracker manager, so two ads built here never
        // share one.
        return new NativeAdMediationAdapter(context,
                nativeAdData,
                command.getCallbacks(),
                adUnitStorage,
                options,
                listener, new ViewImpressionTrackerManager());
    }

    @NonNull
    public NativeAssetsAdapter buildServerAd(@NonNull GetServerAdCommand command)
            throws InvalidConfigurationException {

        final String requestData = command.getRequestData();
        final String mediationToken = command.getMediationToken();

        // Both values go into the request, so a null or empty value in either fails before any
        // network object is created.
        if (TextUtils.isEmpty(requestData) || TextUtils.isEmpty(mediationToken)) {
            throw new InvalidConfigurationException("Not all mandatory parameters are present");
        }

        // The call is for a native ad with an empty string set, the interstitial banner size
        // constant, and the token and request data taken from the command.
        final GetAdCall getAdCall = new GetAdCall(adUnitId,
                Collections.<String>emptySet(),
                AdType.NATIVE,
                BannerSize.BANNER_SIZE_INTERSTITIAL,
                mediationToken,
                requestData,
                adUnitStorage,
                new HttpClient());

        // The loadable wrapping the call goes to the server adapter, whose initBelbelixAdapter
        // later builds its own show adapter from a show command.
        return new NativeAssetsServerAdAdapter(context,
                command,
                options,
                new GetAdLoadable(context, getAdCall),
                adUnitStorage,
                listener);
    }
}
