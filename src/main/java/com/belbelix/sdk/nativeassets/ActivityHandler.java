/*
 * Declares one callback that is handed a non-null Activity to act on.
 */
package com.belbelix.sdk.nativeassets;

import android.app.Activity;
import android.support.annotation.NonNull;

/**
 * Handler for activity manipulations.
 */
interface ActivityHandler {

    void handleActivity(@NonNull Activity activity);

}
