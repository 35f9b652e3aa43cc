/*
 * Reports the client-side outcome of one adapter to the reportClientAd endpoint. It sends the
 * adapter status and an optional latency on top of the ad network parameters, and it parses the
 * reply into a PlainResponse. ExternalReportApiRequest creates this request from a built payload
 * and calls fetchResponse synchronously.
 */
package com.belbelix.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.mediation.AdapterStatus;
import com.belbelix.sdk.mediation.Latency;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.network.parsers.PlainResponse;
import com.belbelix.sdk.network.parsers.ResponseParsingException;

import java.io.IOException;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

class ClientAdReportRequest extends AdNetworkRequest<PlainResponse> {

    @NonNull
    private final AdapterStatus adapterStatus;
    @Nullable
    private final Latency latency;

    ClientAdReportRequest(@NonNull String adUnitId, @NonNull Set<String> adapters, @NonNull AdType adType,
                          @NonNull String mediationToken, @NonNull String adNetworkId,
                          @NonNull AdapterStatus adapterStatus, @Nullable Latency latency,
                          @NonNull HttpClient httpClient) {

        // The storage is looked up by ad unit id and type, so callers that lack storage can still
        // build the request.
        this(adUnitId, adapters, adType, mediationToken, adNetworkId, adapterStatus, latency, AdUnitStorage.getInstance(adUnitId, adType), httpClient);
    }

    ClientAdReportRequest(@NonNull String adUnitId, @NonNull Set<String> adapters, @NonNull AdType adType,
                          @NonNull String mediationToken, @NonNull String adNetworkId,
                          @NonNull AdapterStatus adapterStatus, @Nullable Latency latency,
                          @NonNull AdUnitStorage storage, @NonNull HttpClient httpClient) {

        super(adUnitId, adapters, adType, mediationToken, adNetworkId, storage, httpClient);
        this.adapterStatus = adapterStatus;
        this.latency = latency;
    }

    public PlainResponse fetchResponse(@NonNull Context context) throws IOException {
        return super.execute(context);
    }

    @NonNull
    @Override
    protected String getUrl(@NonNull Context context) {
        return Endpoints.reportClientAdUrl(adUnitId);
    }

    @NonNull
    @Override
    protected JSONObject buildParams(@NonNull Context context) throws JSONException {
        return super.buildParams(context)
                .put("adapterStatus", adapterStatus.name())
                .put("latency", latency == null ? null : latency.asJson());
    }

    @NonNull
    @Override
    protected PlainResponse parseResponse(@NonNull String jsonString) throws ResponseParsingException {
        return new PlainResponse.Parser(jsonString).parse();
    }
}
