/*
 * Read-only view of a native ad's content, implemented by NativeAdData, where rating and click URL
 * may be null.
 */
package com.belbelix.sdk.nativeassets.model;

/**
 * What a loaded native ad shows.
 */
public interface NativeAssets {

    String getTitle();

    String getText();

    NativeAdData.AdData.Image getIcon();

    NativeAdData.AdData.Image getImage();

    NativeAdData.Rating getRating();

    NativeAdData.ClickUrl getClickUrl();
}
