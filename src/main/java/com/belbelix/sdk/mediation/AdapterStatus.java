/*
 * Defines the outcomes an adapter reports for a load, parsed from names.
 */
package com.belbelix.sdk.mediation;

import android.support.annotation.Nullable;

public enum AdapterStatus {
    OK, EMPTY, ERROR;

    /**
     * Case-insensitive; unknown or null names give null.
     */
    @Nullable
    public static AdapterStatus parse(@Nullable String name) {
        for (AdapterStatus status : values()) {
            if (status.name().equalsIgnoreCase(name)) {
                return status;
            }
        }
        return null;
    }
}
