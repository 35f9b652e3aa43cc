/*
 * Callback for an activity's resume event.
 */
package com.belbelix.sdk.base;

public interface ActivityResumedCallback {

    void onActivityResumed();
}
