/*
 * Thrown when a mediation command cannot be turned into an adapter.
 */
package com.belbelix.sdk.mediation;

/**
 * A mediation command that no adapter can be made from.
 */
public class InvalidConfigurationException extends Exception {

    public InvalidConfigurationException(String message) {
        super(message);
    }
}
