package com.belbelix.sdk.nativeassets;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.nativeassets.listeners.NativeAssetsAdCallback;

/**
 * Static class that implements the way of loading new {@link NativeAssetsAd}s.
 */
public class NativeAssetsAdPool {

    /**
     * Ads currently in use, mapped by their adUnitId.
     */
    private static final NativeAssetsAdSource adSource = new NativeAssetsAdSource();

    /**
     * Static access only; no instances.
     */
    private NativeAssetsAdPool() {
    }

    /**
     * Loads native assets ad for the specified {@code adUnitId}.
     * <p/>
     * Requesting the same {@code adUnitId} whose ad has no recorded impression yet and uses the same
     * {@link NativeAssetsConfig} reuses the same instance of {@link NativeAssetsAd}.
     *
     * @param context  application context
     * @param adUnitId ad unit id
     */
    public static NativeAssetsAd load(@NonNull Context context,
                                      @NonNull String adUnitId) {
        return load(context, adUnitId, null, null);
    }

    /**
     * Loads native assets ad for the specified {@code adUnitId}.
     * <p/>
     * Requesting the same {@code adUnitId} whose ad has no recorded impression yet and uses the same
     * {@link NativeAssetsConfig} reuses the same instance of {@link NativeAssetsAd}.
     *
     * @param context    application context
     * @param adUnitId   ad unit id
     * @param adCallback instance of {@link NativeAssetsAdCallback} to be used as callback for current ad loading for the given
     *                   {@code adUnitId}
     */
    public static NativeAssetsAd load(@NonNull Context context,
                                      @NonNull String adUnitId,
                                      @Nullable NativeAssetsAdCallback adCallback) {
        return load(context, adUnitId, null, adCallback);
    }

    /**
     * Loads native assets ad for the specified {@code adUnitId}.
     * <p/>
     * Requesting the same {@code adUnitId} whose ad has no recorded impression yet and uses the same
     * {@link NativeAssetsConfig} reuses the same instance of {@link NativeAssetsAd}.
     *
     * @param context  application context
     * @param adUnitId ad unit id
     * @param config   instance of {@link NativeAssetsConfig.Builder} with specific native assets parameters
     */
    public static NativeAssetsAd load(@NonNull Context context,
                                      @NonNull String adUnitId,
                                      @Nullable NativeAssetsConfig.Builder config) {
        return load(context, adUnitId, config, null);
    }

    /**
     * Loads native assets ad for the specified {@code adUnitId}.
     * <p/>
     * Requesting the same {@code adUnitId} whose ad has no recorded impression yet and uses the same
     * {@link NativeAssetsConfig} reuses the same instance of {@link NativeAssetsAd}.
     *
     * @param context    application context
     * @param adUnitId   ad unit id
     * @param config     instance of {@link NativeAssetsConfig.Builder} with specific native assets parameters
     * @param adCallback instance of {@link NativeAssetsAdCallback} to be used as callback for current ad loading for the given
     *                   {@code adUnitId}
     */
    public static NativeAssetsAd load(@NonNull Context context,
                                      @NonNull String adUnitId,
                                      @Nullable NativeAssetsConfig.Builder config,
                                      @Nullable NativeAssetsAdCallback adCallback) {

        // With no builder, the shared defaultConfig is used (no prefetching, no mediation info). A
        // passed builder is built anew on every call, so reuse depends on config equality, not
        // identity.
        final NativeAssetsConfig nativeAssetsConfig = config == null
                ? NativeAssetsConfig.defaultConfig
                : config.build();

        // The validator accepts a pooled wrapper only while it has no recorded impression and its
        // config equals this one. A null result means a new ad is created below.
        NativeAssetsAdWrapper wrapper =
                (NativeAssetsAdWrapper) adSource.get(adUnitId, new NativeAssetsAdValidator(nativeAssetsConfig));

        if (wrapper == null) {
            // The new ad gets the AdUnitStorage for this adUnitId and AdType.NATIVE. The wrapper
            // is added to the source so later loads for the same id can find it.
            final AdUnitStorage adUnitStorage = AdUnitStorage.getInstance(adUnitId, AdType.NATIVE);
            final NativeAssetsAdImpl nativeAssetsAd = new NativeAssetsAdImpl(context, adUnitId, nativeAssetsConfig, adUnitStorage);
            wrapper = new NativeAssetsAdWrapper(nativeAssetsAd, adSource);
            adSource.addAd(wrapper);
        }

        // Lifecycle hooks are set only for an Activity context. With any other context the ad is
        // not cleaned up when an activity ends, and the caller must call destroy().
        if (context instanceof Activity) {
            wrapper.registerLifecycle(context);
        }

        // The callback is replaced on every call, even with null, so a reused wrapper reports only
        // to the latest caller. loadAd() runs for reused wrappers too.
        wrapper.setCallback(adCallback);
        wrapper.loadAd();

        return wrapper;
    }

}
