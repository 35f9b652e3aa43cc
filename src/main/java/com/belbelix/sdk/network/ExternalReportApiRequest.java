/*
 * Describes an adapter status report as a parcelable builder that can be queued and replayed. It
 * adds a status to the latency and base fields, and at execute time it builds a payload and
 * forwards it as a ClientAdReportRequest. The status is parceled by enum name after the parent's
 * fields, and the Parcel constructor reads them back in that same order. When status is unset,
 * createPayload logs a warning and returns null, and a null payload means no report is sent.
 */
package com.belbelix.sdk.network;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.mediation.AdapterStatus;
import com.belbelix.sdk.mediation.Latency;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.utils.ParcelUtils;

import java.io.IOException;
import java.util.Set;

public class ExternalReportApiRequest extends AbstractPayloadRequest<ExternalReportApiRequest, ExternalReportApiRequest.ExternalReportPayload>
        implements Parcelable {
    
    @NonNull
    public static final ExternalReportApiRequest.ExternalReportCreator CREATOR = new ExternalReportApiRequest.ExternalReportCreator();
    
    /**
     * Must be set through setStatus before execute. Otherwise createPayload yields no payload.
     */
    public AdapterStatus status;
    
    public ExternalReportApiRequest() {
    }
    
    private ExternalReportApiRequest(@NonNull Parcel in) {
        super(in);
        // The status is read after super(in), because writeToParcel writes it after the parent's
        // fields. The stored form is the enum name, or null when no status was set.
        status = AdapterStatus.parse(ParcelUtils.readString(in));
    }
    
    @Override
    ExternalReportApiRequest self() {
        // Required by the self-typed parent so that withLatency returns this concrete type.
        return this;
    }
    
    public ExternalReportApiRequest setStatus(@NonNull AdapterStatus status) {
        this.status = status;
        return this;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(@NonNull Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        ParcelUtils.writeString(parcel, status == null ? null : status.name());
    }
    
    @Nullable
    @Override
    protected ExternalReportPayload createPayload(@NonNull String adUnitId, @NonNull Set<String> adapters, @NonNull AdType adType, @NonNull String mediationToken, @NonNull String adNetworkId, Latency latency) {
        // The result stays null only when status is missing; any non-null status produces a
        // payload.
        ExternalReportPayload payload = null;
        if (status == null) {
            Logger.warn("ExternalReportApiRequest | [status] is empty");
        } else {
            payload = new ExternalReportPayload(adUnitId, adapters, adType, mediationToken, adNetworkId, latency, status);
        }
        return payload;
    }
    
    @Override
    public void execute(@NonNull Context context, @NonNull HttpClient httpClient) throws IOException {
        // buildPayload is inherited from the base type; a null result means nothing is sent.
        ExternalReportPayload payload = buildPayload();
    
        if (payload != null) {
            // The report runs synchronously on the calling thread, and its parsed response is
            // discarded. Only an IOException reaches the caller.
            new ClientAdReportRequest(payload.adUnitId,
                    payload.availableAdapters, payload.adType, payload.mediationToken,
                    payload.adNetworkId, payload.adapterStatus,
                    payload.latency, httpClient).fetchResponse(context);
        }
    }
    
    static class ExternalReportPayload extends AbstractPayloadRequest.LatencyPayload {
        
        /**
         * Always non-null when built through createPayload, which checks status before
         * constructing.
         */
        final AdapterStatus adapterStatus;
        
        ExternalReportPayload(@NonNull String adUnitId,
                              @NonNull Set<String> adapters,
                              @NonNull AdType adType,
                              @NonNull String mediationToken,
                              @NonNull String adNetworkId,
                              Latency latency,
                              @NonNull AdapterStatus adapterStatus) {
            super(adUnitId, adapters, adType, mediationToken, adNetworkId, latency);
            this.adapterStatus = adapterStatus;
        }
    }
    
    static class ExternalReportCreator implements Parcelable.Creator<ExternalReportApiRequest> {
        
        @Override
        public ExternalReportApiRequest createFromParcel(@NonNull Parcel parcel) {
            return new ExternalReportApiRequest(parcel);
        }
        
        @Override
        public ExternalReportApiRequest[] newArray(int i) {
            return new ExternalReportApiRequest[i];
        }
    }
}
