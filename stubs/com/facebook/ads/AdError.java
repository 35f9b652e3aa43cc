// Stand-in for Facebook Audience Network's load error.
package com.facebook.ads;

public class AdError {

    /**
     * Only a message is held here, whereas Audience Network's AdError also has an error code and
     * getErrorMessage.
     */
    private final String message;

    AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
