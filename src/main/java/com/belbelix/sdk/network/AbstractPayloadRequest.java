/*
 * Adds an optional mediation latency to a self-typed request builder and carries it through
 * parceling and into payloads. Callers chain withLatency on the concrete type. The five-argument
 * createPayload hands the stored latency to the subclass's six-argument version, which builds a
 * LatencyPayload subtype. Parceling writes the base fields first and the latency after them, and
 * the Parcel constructor reads them back in that same order.
 */
package com.belbelix.sdk.network;

import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.mediation.Latency;
import com.belbelix.sdk.utils.ParcelUtils;

import java.util.Set;

public abstract class AbstractPayloadRequest<TRequest extends AbstractPayloadRequest<TRequest, TPayload>, TPayload extends AbstractPayloadRequest.LatencyPayload>
        extends BaseApiRequest<TRequest, TPayload> {
    
    /**
     * Stays null until withLatency sets it or a parcel restores it, and it is read only when a
     * payload is created.
     */
    public Latency latency;
    
    AbstractPayloadRequest() {
        super();
    }
    
    AbstractPayloadRequest(@NonNull Parcel in) {
        super(in);
        // This read must follow super(in), because writeToParcel writes the latency after the base
        // fields.
        latency = ParcelUtils.readParcelable(in, Latency.CREATOR);
    }
    
    /**
     * @param latency {@link Latency} instance to ref
     * @return Builder instance
     */
    @NonNull
    public TRequest withLatency(@Nullable Latency latency) {
        this.latency = latency;
        // self() is implemented by the concrete subclass as return this, so chained builder calls
        // keep the subclass type.
        return self();
    }
    
    protected TPayload createPayload(@NonNull String adUnitId, @NonNull Set<String> adapters, @NonNull AdType adType, @NonNull String mediationToken, @NonNull String adNetworkId) {
        // Supplies the field's current value, so a later withLatency call affects only payloads
        // built after it.
        return createPayload(adUnitId, adapters, adType, mediationToken, adNetworkId, latency);
    }
    
    protected abstract TPayload createPayload(@NonNull String adUnitId, @NonNull Set<String> adapters, @NonNull AdType adType, @NonNull String mediationToken, @NonNull String adNetworkId, Latency latency);
    
    abstract static class LatencyPayload extends BaseApiRequest.Payload {
        
        @Nullable
        final Latency latency;
    
        LatencyPayload(@NonNull String adUnitId,
                       @NonNull Set<String> adapters,
                       @NonNull AdType adType,
                       @NonNull String mediationToken,
                       @NonNull String adNetworkId,
                       @Nullable Latency latency) {
            super(adUnitId, adapters, adType, mediationToken, adNetworkId);
            // Null is allowed here, since withLatency accepts null and a subclass may pass it
            // through.
            this.latency = latency;
        }
    }
    
    @Override
    public void writeToParcel(@NonNull Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        ParcelUtils.writeParcelable(parcel, i, latency);
    }
}
