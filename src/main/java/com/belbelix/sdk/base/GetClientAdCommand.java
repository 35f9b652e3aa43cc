package com.belbelix.sdk.base;

import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.MediationAdapterFactory;

import java.util.Collections;
import java.util.Map;

/**
 * Represents an ad network with parameters to use in the mediation.
 * The ad network is used when a new ad is requested to asked.
 */
public class GetClientAdCommand extends MediationCommand {

    private final Map<String, String> adNetworkSettings;

    /**
     * @param mediationToken   the request ID
     * @param adNetworkId      the ad network ID
     * @param adNetworkSettings the ad network settings
     */

    public GetClientAdCommand(String mediationToken, String adNetworkId,
                              Map<String, String> adNetworkSettings) {
        super(CommandType.GET_CLIENT_AD, mediationToken, adNetworkId, adNetworkSettings);
        // The super constructor reads networkTimeout from the raw map first, so a null map fails
        // there. The wrapper is read-only but still shows later changes made to the caller's map.
        this.adNetworkSettings = Collections.unmodifiableMap(adNetworkSettings);
    }

    /**
     * @return the ad network settings
     */

    public Map<String, String> getAdNetworkSettings() {
        return adNetworkSettings;
    }

    @Override
    public <T extends MediationAdapter> T buildMediationAdapter(
            MediationAdapterFactory<T> mediationAdapterFactory)
            throws InvalidConfigurationException {
        return mediationAdapterFactory.build(this);
    }

}
