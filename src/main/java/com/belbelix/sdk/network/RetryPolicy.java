package com.belbelix.sdk.network;

final class RetryPolicy {

    static long retryDelay(int numFailures) {
        // Very large counts saturate at Long.MAX_VALUE, which shouldRetry rejects.
        return (long) (1000 * Math.pow(2, numFailures)); // (2^failures seconds) converted to millis
    }

    static boolean shouldRetry(long delay) {
        return delay <= 3600000; // if delay is less or equal 1 hour
    }
}
