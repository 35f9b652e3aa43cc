/*
 * Implemented by objects that can report how long their ad took to load.
 */
package com.belbelix.sdk.mediation;

public interface Latent {

    Latency getLatency();
}
