/*
 * Wraps a NativeAssetsAdImpl as the object the pool hands to callers, installing itself as the
 * impl's callback so it can track whether the current assets were shown before forwarding each
 * event to the caller's callback. The impressionRecorded flag decides reuse:
 * NativeAssetsAdValidator reuses a wrapper only while it is false, and it is reset whenever a
 * different NativeAssets object is loaded. When the owning Activity reaches handleActivity, views
 * are released, and the ad is destroyed and removed from the NativeAssetsAdSource only if it was
 * shown; destroy always tears it down.
 */
package com.belbelix.sdk.nativeassets;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.nativeassets.listeners.NativeAssetsAdCallback;
import com.belbelix.sdk.nativeassets.model.NativeAssets;
import com.belbelix.sdk.utils.ApplicationUtils;

import java.util.Collection;

class NativeAssetsAdWrapper implements NativeAssetsAd, ActivityHandler, NativeAssetsAdCallback {

    private final NativeAssetsAdImpl adImpl;

    private final NativeAssetsAdSource adSource;

    /**
     * The caller's callback, which NativeAssetsAdPool.load replaces on each call, null included.
     */
    private NativeAssetsAdCallback callback;

    /**
     * At most one listener is registered at a time; registerLifecycle removes the old one before
     * adding a new one.
     */
    private ActivityLifecycleListener lifecycleCallbacks;

    private NativeAssets assets;

    private boolean impressionRecorded;


    NativeAssetsAdWrapper(NativeAssetsAdImpl ad, NativeAssetsAdSource adSource) {
        this.adImpl = ad;
        this.adSource = adSource;
        // Routing impl events through this wrapper is what keeps impressionRecorded current.
        this.adImpl.setCallback(this);
    }

    void registerLifecycle(Context context) {
        final Application application = ApplicationUtils.obtainFrom(context);
        if (application != null) {
            if (lifecycleCallbacks != null) {
                // The old listener's handler is detached before unregistering so it cannot reach
                // this wrapper any more.
                application.unregisterActivityLifecycleCallbacks(
                        lifecycleCallbacks.setActivityHandler(null)
                );
            }

            lifecycleCallbacks = new ActivityLifecycleListener().setActivityHandler(this);

            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        } else {
            // Without an Application no lifecycle listener is set, so the ad is not released when
            // the Activity ends.
            Logger.debug(
                    "Not possible to obtain Application instance from current Context. "
                            + "Please don't forget to unregister"
            );
        }
    }

    void unregisterLifecycle(Context context) {
        final Application application = ApplicationUtils.obtainFrom(context);
        // Does nothing if no listener was registered, so calling it twice is harmless.
        if (application != null && lifecycleCallbacks != null) {
            application.unregisterActivityLifecycleCallbacks(
                    lifecycleCallbacks.setActivityHandler(null)
            );

            lifecycleCallbacks = null;
        }
    }

    @Override
    public String getAdUnitId() {
        return adImpl.getAdUnitId();
    }

    @NonNull
    @Override
    public Context getContext() {
        return adImpl.getContext();
    }

    @Override
    public boolean isReady() {
        return adImpl.isReady();
    }

    public void loadAd() {
        adImpl.loadAd();
    }

    @Nullable
    @Override
    public NativeAssetsAdCallback getCallback() {
        return callback;
    }

    @Override
    public void setCallback(@Nullable NativeAssetsAdCallback callback) {
        this.callback = callback;
    }

    @Override
    public NativeAssetsConfig getConfig() {
        return adImpl.getConfig();
    }

    @Deprecated
    @Override
    public void reloadAd() {
        adImpl.reloadAd();
    }

    @Override
    public void registerViewForImpression(View impressionView) {
        adImpl.registerViewForImpression(impressionView);
    }

    @Override
    public void registerViewsForClick(Collection<View> clickableViews) {
        adImpl.registerViewsForClick(clickableViews);
    }

    @Override
    public void registerAdChoiceViewForClick(View adChoiceView) {
        adImpl.registerAdChoiceViewForClick(adChoiceView);
    }

    @Override
    public void unregisterViews() {
        adImpl.unregisterViews();
    }

    @Override
    public void destroy() {
        // Warns only for a ready ad that was never shown, since its loaded assets are thrown away.
        if (adImpl.isReady() && !impressionRecorded) {
            Logger.warn(
                    "[NativeAssetsAd]"
                            + " Destroyed Ad has no recorded impression. This behaviour may affect fillrate."
            );
        }

        adImpl.destroy();

        // Removal from the pool is by ad unit id, so the next load for that id builds a new
        // wrapper.
        adSource.removeAd(adImpl.getAdUnitId());
        // Detaching the callback stops further impl events from reaching this wrapper after
        // destroy.
        adImpl.setCallback(null);
        unregisterLifecycle(getContext());
    }

    @Override
    public void onAdLoaded(NativeAssetsAd wrapper, NativeAssets nativeAssets) {
        // Compared by reference: reloading the same NativeAssets object keeps the flag, while a
        // new object resets it and makes the wrapper reusable again.
        if (assets != nativeAssets) {
            assets = nativeAssets;
            impressionRecorded = false;
        }

        if (callback != null) {
            callback.onAdLoaded(wrapper, nativeAssets);
        }
    }

    @Override
    public void onAdFailed(NativeAssetsAd wrapper, ResponseStatus responseStatus) {
        if (callback != null) {
            callback.onAdFailed(wrapper, responseStatus);
        }
    }

    @Override
    public void onAdShown(NativeAssetsAd wrapper) {
        // Once set, the validator refuses to hand this wrapper out again from the pool.
        impressionRecorded = true;
        if (callback != null) {
            callback.onAdShown(wrapper);
        }
    }

    @Override
    public void onAdClosed(NativeAssetsAd wrapper) {
        // Sets the same flag as onAdShown, with the same effect on pool reuse.
        impressionRecorded = true;
        if (callback != null) {
            callback.onAdClosed(wrapper);
        }
    }

    public boolean isImpressionRecorded() {
        return impressionRecorded;
    }

    @Override
    public void handleActivity(Activity activity) {
        // Lifecycle events for other Activities are ignored; only the Activity that is this ad's
        // context releases it.
        if (activity.equals(getContext())) {
            adImpl.unregisterViews();
            // An ad not yet shown stays in the pool with its loaded assets, so a later load for
            // the same id and config can reuse it.
            if (impressionRecorded) {
                adImpl.destroy();

                adSource.removeAd(adImpl.getAdUnitId());
                adImpl.setCallback(null);
            }

            // The listener is removed in both cases, so this Activity's events are handled only
            // once.
            unregisterLifecycle(activity);
        }
    }
}
