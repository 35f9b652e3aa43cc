/*
 * Defines the adapter contract that loads, interrupts and invalidates the ad of one mediation
 * command, plus lifecycle callbacks.
 */
package com.belbelix.sdk.mediation;

import com.belbelix.sdk.base.LifecycleCallback;

/**
 * Loads and shows the ad of one mediation command.
 */
public interface MediationAdapter extends LifecycleCallback {

    void loadAd();

    /**
     * Stops a load that ran past its time; the listener is told it failed.
     */
    void interruptLoadAd();

    void invalidateAd();
}
