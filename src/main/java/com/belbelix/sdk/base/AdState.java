/*
 * Lifecycle steps of an ad, from not loaded through click.
 */
package com.belbelix.sdk.base;

public enum AdState {
    INITIAL, LOADING, LOADED, IMPRESSION, CLICK
}
