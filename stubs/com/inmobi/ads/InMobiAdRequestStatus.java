// Stand-in for InMobi's load status.
package com.inmobi.ads;

public class InMobiAdRequestStatus {

    /**
     * Only a message is held here, whereas InMobi's status also has getStatusCode.
     */
    private final String message;

    InMobiAdRequestStatus(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
