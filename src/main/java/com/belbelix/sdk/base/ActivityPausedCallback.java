/*
 * Callback for an activity's pause event.
 */
package com.belbelix.sdk.base;

public interface ActivityPausedCallback {

    void onActivityPaused();
}
