/*
 * Lists banner sizes; only the interstitial size exists.
 */
package com.belbelix.sdk.mediation;

public enum BannerSize {
    BANNER_SIZE_INTERSTITIAL
}
