/*
 * Defines the log severities and parses them from names.
 */
package com.belbelix.sdk.logger;

import android.support.annotation.Nullable;

public enum LogLevel {
    DEBUG, INFO, WARN, ERROR;

    /**
     * Unknown or null names give null.
     */
    @Nullable
    public static LogLevel parse(@Nullable String name) {
        for (LogLevel level : values()) {
            // Case-insensitive; for example "warn" gives WARN, and null matches nothing.
            if (level.name().equalsIgnoreCase(name)) {
                return level;
            }
        }
        return null;
    }
}
