/*
 * Holds SDK-wide flags; the test-mode flag is volatile, so a read on any thread sees the latest
 * write.
 */
package com.belbelix.sdk;

/**
 * SDK-wide switches.
 */
public final class Belbelix {

    private static volatile boolean testMode;

    private Belbelix() {
    }

    /**
     * In test mode getAd asks the server for test ads.
     */
    public static boolean isTestMode() {
        return testMode;
    }
}
