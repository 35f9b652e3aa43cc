/*
 * Adds the current handshake key, formatted by AdPlaceFormatter, to the base ad request
 * parameters. Every request type in this package that extends AdNetworkRequest inherits this
 * parameter.
 */
package com.belbelix.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.network.http.HttpClient;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

abstract class HandshakeRequest<T extends com.belbelix.sdk.network.parsers.Response> extends BaseAdRequest<T> {
    HandshakeRequest(@NonNull String adUnitId, @NonNull Set<String> adapters, @NonNull AdType adType,
                     @NonNull AdUnitStorage storage, @NonNull HttpClient httpClient) {
        super(adUnitId, adapters, adType, storage, httpClient);
    }

    @NonNull
    @Override
    protected JSONObject buildParams(@NonNull Context context) throws JSONException {
        // The key is read from HandshakeStore each time the parameters are built, so a rebuilt
        // request picks up the current key.
        return super.buildParams(context).put("handshake", AdPlaceFormatter.formatHandshake(HandshakeStore.getHandshakeKey()));
    }
}
