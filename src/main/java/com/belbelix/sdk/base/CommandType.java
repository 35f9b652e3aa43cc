package com.belbelix.sdk.base;

import android.support.annotation.Nullable;

/**
 * The {@link com.belbelix.sdk.base.MediationCommand} type
 */
public enum CommandType {

    /**
     * Indicates {@link com.belbelix.sdk.base.MediationCommand} that should display the
     * ad with the using the client side SDKs.
     */
    GET_CLIENT_AD,
    /**
     * Indicates {@link com.belbelix.sdk.base.MediationCommand} that should do a
     * server call to get the client side ad, in this case a {@link com.belbelix.sdk.base.ShowAdCommand}
     * will follow.
     */
    GET_SERVER_AD,
    /**
     * Indicates {@link com.belbelix.sdk.base.MediationCommand} that contains the ad
     * to be displayed inside the server side SDKs.
     */
    SHOW_AD,
    /**
     * Indicates {@link com.belbelix.sdk.base.MediationCommand} that contains an unknown
     * type.
     */
    UNKNOWN;

    /**
     * Names match case-insensitively, so "get_client_ad" gives GET_CLIENT_AD. Unmatched or null
     * input returns null, not UNKNOWN.
     */
    @Nullable
    public static CommandType parse(final String type) {
        for (CommandType t : CommandType.values()) {
            if (t.name().equalsIgnoreCase(type)) {
                return t;
            }
        }
        return null;
    }
}
