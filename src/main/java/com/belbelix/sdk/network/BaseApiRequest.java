package com.belbelix.sdk.network;

import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.utils.ParcelUtils;

import java.util.Collections;
import java.util.Set;

/**
 * Parent class for API requests representation.
 */
public abstract class BaseApiRequest<TRequest extends BaseApiRequest<TRequest, TPayload>, TPayload extends BaseApiRequest.Payload>
        extends Request {

    /**
     * Ad unit id.
     */
    public String adUnitId;

    /**
     * Available mediation adapters.
     */
    public Set<String> availableAdapters;

    /**
     * Ad type.
     */
    public AdType adType;

    /**
     * Ad network id.
     */
    public String adNetworkId;

    /**
     * Mediation token.
     */
    public String mediationToken;

    /**
     * Default constructor.
     */
    BaseApiRequest() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one order without the
     * other shifts every later field. The ad type travels as its name and is turned back into an
     * AdType by AdType.parse.
     */
    BaseApiRequest(@NonNull Parcel in) {
        adUnitId = ParcelUtils.readString(in);
        availableAdapters = ParcelUtils.readStringSet(in);
        adType = AdType.parse(ParcelUtils.readString(in));
        adNetworkId = ParcelUtils.readString(in);
        mediationToken = ParcelUtils.readString(in);
    }

    /**
     * Builder method for the {@link #adUnitId} field.
     *
     * @param adUnitId see {@link #adUnitId}
     * @return current instance
     */
    @NonNull
    public TRequest withAdUnitId(@NonNull String adUnitId) {
        this.adUnitId = adUnitId;
        return self();
    }

    /**
     * Builder method for the {@link #availableAdapters} field.
     *
     * @param availableAdapters see {@link #availableAdapters}
     * @return current instance
     */
    @NonNull
    public TRequest withAvailableAdapters(@NonNull Set<String> availableAdapters) {
        this.availableAdapters = availableAdapters;
        return self();
    }

    /**
     * Builder method for the {@link #adType} field.
     *
     * @param adType see {@link #adType}
     * @return current instance
     */
    @NonNull
    public TRequest withBannerType(@NonNull AdType adType) {
        this.adType = adType;
        return self();
    }

    /**
     * Builder method for the {@link #adNetworkId} field.
     *
     * @param adNetworkId see {@link #adNetworkId}
     * @return current instance
     */
    @NonNull
    public TRequest withAdNetworkId(@NonNull String adNetworkId) {
        this.adNetworkId = adNetworkId;
        return self();
    }

    /**
     * Builder method for the {@link #mediationToken} field.
     *
     * @param mediationToken see {@link #mediationToken}
     * @return current instance
     */
    @NonNull
    public TRequest withMediationToken(@NonNull String mediationToken) {
        this.mediationToken = mediationToken;
        return self();
    }

    /**
     * Get an instance of the current type
     *
     * @return current instance
     */
    @NonNull
    abstract TRequest self();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor. A null adType is written as a null
        // string, so it can be read back as absent.
        ParcelUtils.writeString(dest, adUnitId);
        ParcelUtils.writeStringSet(dest, availableAdapters);
        ParcelUtils.writeString(dest, adType == null ? null : adType.name());
        ParcelUtils.writeString(dest, adNetworkId);
        ParcelUtils.writeString(dest, mediationToken);
    }

    /**
     * Getter method for Payload
     *
     * @return instance of {@link Payload}, or null if a required field is empty
     */
    @Nullable
    TPayload buildPayload() {
        // Checks run in a fixed order, and only the first missing field is logged. Null means at
        // least one required field is empty. Callers then send nothing and no exception is raised.
        TPayload payload = null;
        if (TextUtils.isEmpty(adUnitId)) {
            Logger.warn("BaseApiRequest | [adUnitId] is empty");
        } else if (adType == null) {
            Logger.warn("BaseApiRequest | [adType] is empty");
        } else if (TextUtils.isEmpty(mediationToken)) {
            Logger.warn("BaseApiRequest | [mediationToken] is empty");
        } else if (TextUtils.isEmpty(adNetworkId)) {
            Logger.warn("BaseApiRequest | [adNetworkId] is empty");
        } else {
            // A null adapter set is replaced by an empty set, so a payload never carries null
            // adapters. This also changes the request's own field, not just the payload.
            if (availableAdapters == null) {
                availableAdapters = Collections.emptySet();
            }
            payload = createPayload(adUnitId, availableAdapters, adType, mediationToken, adNetworkId);
        }
        return payload;
    }

    /**
     * Base payload class
     */
    abstract static class Payload {
        /**
         * Payload fields are final, so a payload keeps the values captured when buildPayload ran,
         * even if the request's fields are changed later.
         */
        final String adUnitId;
        final Set<String> availableAdapters;
        final AdType adType;
        final String mediationToken;
        final String adNetworkId;

        Payload(String adUnitId, Set<String> adapters, AdType type, String token, String id) {
            this.adUnitId = adUnitId;
            this.availableAdapters = adapters;
            this.adType = type;
            this.mediationToken = token;
            this.adNetworkId = id;
        }
    }

    /**
     * Called only after adUnitId, adType, mediationToken and adNetworkId are all present and
     * availableAdapters is non-null.
     */
    protected abstract TPayload createPayload(String adUnitId, Set<String> availableAdapters, AdType adType,
                                              String mediationToken, String adNetworkId);
}
