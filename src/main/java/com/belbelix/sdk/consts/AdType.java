/*
 * Lists the ad types; parse maps names to them.
 */
package com.belbelix.sdk.consts;

import android.support.annotation.Nullable;

/**
 * The kinds of ad an ad unit serves.
 */
public enum AdType {
    NATIVE;

    /**
     * Unknown or null names give null.
     */
    @Nullable
    public static AdType parse(@Nullable String name) {
        for (AdType type : values()) {
            // Case-insensitive match, so "native" gives NATIVE. A null name matches nothing, since
            // equalsIgnoreCase(null) is false.
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
