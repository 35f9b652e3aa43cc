/*
 * Decides whether a view counts as visible under the given impression options.
 */
package com.belbelix.sdk.mediation;

import android.view.View;

public interface VisibilityChecker {

    /**
     * @return true when at least the options' share of the view is on screen.
     */
    boolean isVisible(View view, ImpressionOptions options);
}
