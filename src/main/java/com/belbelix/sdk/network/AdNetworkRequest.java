/*
 * Extends the handshake request parameters with the ad place, the ad network id and the mediation
 * token, for requests that report on one ad network's result. Subclasses add their own URL,
 * response parser and extra fields on top.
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

abstract class AdNetworkRequest<Response extends com.belbelix.sdk.network.parsers.Response> extends HandshakeRequest<Response> {

    @NonNull
    private final String adNetworkId;
    @NonNull
    private final String mediationToken;

    AdNetworkRequest(@NonNull String adUnitId, @NonNull Set<String> adapters, @NonNull AdType adType,
                     @NonNull String mediationToken, @NonNull String adNetworkId,
                     @NonNull AdUnitStorage storage, @NonNull HttpClient httpClient) {
        super(adUnitId, adapters, adType, storage, httpClient);
        this.adNetworkId = adNetworkId;
        this.mediationToken = mediationToken;
    }

    @NonNull
    @Override
    protected JSONObject buildParams(@NonNull Context context) throws JSONException {
        // The parent's JSON is built first, and these keys are then added to it; JSONObject.put
        // replaces any earlier value under the same key. adPlace is derived from the ad unit id
        // and ad type by AdPlaceFormatter.
        return super.buildParams(context)
                .put("adPlace", AdPlaceFormatter.formatAdPlace(adUnitId, adType))
                .put("adNetworkId", adNetworkId)
                .put("mediationToken", mediationToken);
    }
}
