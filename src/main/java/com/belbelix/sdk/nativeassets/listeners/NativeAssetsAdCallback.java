/*
 * Public callback an app implements to follow one native assets ad through loading, failure,
 * showing and closing. Each call names the ad, and a load also carries its assets. @Keep stops
 * code shrinking from removing or renaming it.
 */
package com.belbelix.sdk.nativeassets.listeners;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.nativeassets.NativeAssetsAd;
import com.belbelix.sdk.nativeassets.model.NativeAssets;

@Keep
public interface NativeAssetsAdCallback {

    void onAdShown(@NonNull NativeAssetsAd ad);

    void onAdFailed(@NonNull NativeAssetsAd ad, @NonNull ResponseStatus reason);

    void onAdLoaded(@NonNull NativeAssetsAd ad, @NonNull NativeAssets nativeAssets);

    void onAdClosed(@NonNull NativeAssetsAd ad);
}
