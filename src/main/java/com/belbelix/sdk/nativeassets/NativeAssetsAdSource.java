/*
 * Pool storage for native-assets ads keyed by ad unit id: the generic put and remove of AdSource
 * are routed to synchronized addAd and removeAd, so every insertion and removal locks this source
 * instance.
 */
package com.belbelix.sdk.nativeassets;

import android.support.annotation.NonNull;

import com.belbelix.sdk.base.Ad;
import com.belbelix.sdk.base.AdSource;

class NativeAssetsAdSource extends AdSource {

    @Override
    protected void onRemove(@NonNull Ad ad) {
        discardAd((NativeAssetsAd) ad);
    }

    @Override
    public Ad put(@NonNull Ad ad) {
        // Only NativeAssetsAdWrapper may be put; any other Ad fails the cast with
        // ClassCastException.
        return addAd((NativeAssetsAdWrapper) ad);
    }

    @Override
    public Ad remove(@NonNull String adUnitId) {
        return removeAd(adUnitId);
    }

    public synchronized NativeAssetsAdWrapper addAd(@NonNull NativeAssetsAdWrapper ad) {
        return (NativeAssetsAdWrapper) super.put(ad);
    }

    public synchronized NativeAssetsAdWrapper removeAd(@NonNull String adUnitId) {
        return (NativeAssetsAdWrapper) super.remove(adUnitId);
    }

    protected void discardAd(NativeAssetsAd ad) {
    }

}
