package com.belbelix.sdk.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.MediationAdapterFactory;

import java.util.Map;

/**
 * Represents a mediation command with the type and other details
 */
public abstract class MediationCommand {

    /**
     * Settings key holding the per-network adapter timeout, as a decimal string of milliseconds.
     */
    private static final String ADAPTER_TIMEOUT_KEY = "networkTimeout";

    static final long ADAPTER_TIMEOUT_MIN_MILLIS = 0;
    static final long ADAPTER_TIMEOUT_MAX_MILLIS = 3000000;
    static final long ADAPTER_TIMEOUT_DEFAULT_MILLIS = 30000;

    protected final CommandType type;
    protected final String mediationToken;
    protected final String adNetworkId;

    private final long adapterTimeoutMillis;

    /**
     * @param type              the command type
     * @param mediationToken    the request ID
     * @param adNetworkId       the ad network ID
     * @param adNetworkSettings the ad network settings that hold extra metadata about the network.
     */
    protected MediationCommand(CommandType type, String mediationToken,
                               String adNetworkId, @NonNull Map<String, String> adNetworkSettings) {
        this.type = type;
        this.mediationToken = mediationToken;
        this.adNetworkId = adNetworkId;
        // A null settings map throws here. A missing or unparsable timeout falls back to the
        // default.
        this.adapterTimeoutMillis = parseAdapterTimeoutMillis(adNetworkSettings.get(ADAPTER_TIMEOUT_KEY));
    }

    /**
     * Creates a {@link MediationAdapter} for this {@link MediationCommand}
     *
     * @param mediationAdapterFactory the factory
     * @see MediationAdapter
     */

    public abstract <T extends MediationAdapter> T buildMediationAdapter(
            MediationAdapterFactory<T> mediationAdapterFactory)
            throws InvalidConfigurationException;

    /**
     * @return the command type
     */
    public CommandType getType() {
        return type;
    }

    /**
     * @return the request ID
     */

    public String getMediationToken() {
        return mediationToken;
    }

    /**
     * @return the ad network ID
     */

    public String getAdNetworkId() {
        return adNetworkId;
    }

    /**
     * @return the adapter timeout in milliseconds
     */

    long getAdapterTimeoutMillis() {
        return adapterTimeoutMillis;
    }

    /**
     * Clamps the value to 0..3000000 ms and turns 0 into the 30000 default, so negative values
     * also get the default. For example, "1500" gives 1500, "-5" gives 30000, "5000000" gives
     * 3000000, and "abc" or an empty string gives 30000.
     */
    @VisibleForTesting
    static long parseAdapterTimeoutMillis(@Nullable final String timeoutString) {
        long timeoutMillis = ADAPTER_TIMEOUT_DEFAULT_MILLIS;

        if (!TextUtils.isEmpty(timeoutString)) {
            try {
                timeoutMillis = Math.min(ADAPTER_TIMEOUT_MAX_MILLIS, Math.max(ADAPTER_TIMEOUT_MIN_MILLIS, Long.parseLong(timeoutString)));
                if (timeoutMillis == 0) {
                    timeoutMillis = ADAPTER_TIMEOUT_DEFAULT_MILLIS;
                }
            } catch (NumberFormatException ignore) {
            }
        }
        return timeoutMillis;
    }

    @Override
    public String toString() {
        return "MediationCommand{" +
                "type=" + type +
                ", mediationToken='" + mediationToken + '\'' +
                ", adNetworkId='" + adNetworkId + '\'' +
                ", adapterTimeoutMillis=" + adapterTimeoutMillis +
                '}';
    }

}
