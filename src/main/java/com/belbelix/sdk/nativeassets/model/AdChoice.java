/*
 * Exposes only the click URL of the ad's privacy link.
 */
package com.belbelix.sdk.nativeassets.model;

/**
 * The ad's privacy ("ad choice") link.
 */
public interface AdChoice {

    String getClickUrl();
}
