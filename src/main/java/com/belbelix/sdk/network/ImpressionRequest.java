/*
 * Reports an impression for one ad unit and network with an optional latency, and parses the reply
 * into a StatusResponse. The two constructors take adNetworkId and mediationToken in opposite
 * orders. The delegating call swaps them to match, and the full constructor hands them to the
 * parent in the parent's own order.
 */
package com.belbelix.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.mediation.Latency;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.network.parsers.ResponseParsingException;
import com.belbelix.sdk.network.parsers.StatusResponse;

import java.io.IOException;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

class ImpressionRequest extends AdNetworkRequest<StatusResponse> {

    @Nullable
    private final Latency latency;

    ImpressionRequest(@NonNull String adUnitId, @NonNull Set<String> adapters, @NonNull AdType adType,
                      @NonNull String mediationToken, @NonNull String adNetworkId, @Nullable Latency latency,
                      @NonNull HttpClient httpClient) {
        // The full constructor expects adNetworkId before mediationToken, so this argument order
        // is deliberate.
        this(adUnitId, adapters, adType, adNetworkId, mediationToken, latency, AdUnitStorage.getInstance(adUnitId, adType), httpClient);
    }

    ImpressionRequest(@NonNull String adUnitId, @NonNull Set<String> adapters, @NonNull AdType adType,
                      @NonNull String adNetworkId, @NonNull String mediationToken, @Nullable Latency latency,
                      @NonNull AdUnitStorage storage, @NonNull HttpClient httpClient) {
        // The parent expects mediationToken before adNetworkId, the reverse of this constructor's
        // parameter order.
        super(adUnitId, adapters, adType, mediationToken, adNetworkId, storage, httpClient);
        this.latency = latency;
    }

    public StatusResponse fetchResponse(@NonNull Context context) throws IOException {
        // Runs synchronously, and any IOException is passed on to the caller.
        return super.execute(context);
    }

    @NonNull
    @Override
    protected String getUrl(@NonNull Context context) {
        return Endpoints.impressionUrl(adUnitId);
    }

    @NonNull
    @Override
    protected JSONObject buildParams(@NonNull Context context) throws JSONException {
        // The latency is added after all of the parent's keys, with the JSON taken from
        // Latency.asJson.
        return super.buildParams(context).put("latency", latency == null ? null : latency.asJson());
    }

    @NonNull
    @Override
    protected StatusResponse parseResponse(@NonNull String jsonString) throws ResponseParsingException {
        return new StatusResponse.Parser(jsonString).parse();
    }
}
