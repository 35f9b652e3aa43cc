/*
 * Forwards only activity-destroyed events to a settable ActivityHandler; the other lifecycle
 * callbacks do nothing.
 */
package com.belbelix.sdk.nativeassets;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Hands each destroyed activity to its handler.
 */
class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

    /**
     * Null until setActivityHandler is called, and destroy events that arrive before that are
     * dropped.
     */
    private ActivityHandler handler;

    ActivityLifecycleListener() {
    }

    /**
     * Returns this, so the listener can be created, given its handler and registered in one
     * expression.
     */
    ActivityLifecycleListener setActivityHandler(ActivityHandler handler) {
        this.handler = handler;
        return this;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (handler != null) {
            handler.handleActivity(activity);
        }
    }

    /**
     * The remaining callbacks are empty because only destruction is passed on.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
