/*
 * Defines the server's response outcomes, parsed from names.
 */
package com.belbelix.sdk.mediation;

import android.support.annotation.Nullable;

public enum ResponseStatus {
    OK, EMPTY, ERROR;

    /**
     * Case-insensitive; unknown or null names give null.
     */
    @Nullable
    public static ResponseStatus parse(@Nullable String name) {
        for (ResponseStatus status : values()) {
            if (status.name().equalsIgnoreCase(name)) {
                return status;
            }
        }
        return null;
    }
}
