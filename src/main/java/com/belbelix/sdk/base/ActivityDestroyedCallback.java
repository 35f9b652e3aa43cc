/*
 * Callback for an activity's destroy event.
 */
package com.belbelix.sdk.base;

public interface ActivityDestroyedCallback {

    void onActivityDestroyed();
}
