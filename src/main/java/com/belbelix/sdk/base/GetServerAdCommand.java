package com.belbelix.sdk.base;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.MediationAdapterFactory;

import java.util.Map;

/**
 * Represents a mediation command that should do a server call to get the client side ad, in this
 * case a {@link com.belbelix.sdk.base.ShowAdCommand} will follow.
 */
public class GetServerAdCommand extends MediationCommand {

    private final String requestData;
    @Nullable
    private ShowAdCommand showAdCommand;

    /**
     * @param mediationToken    the request ID
     * @param requestData      the request data
     * @param adNetworkSettings the ad network settings
     */
    public GetServerAdCommand(String mediationToken, String requestData, Map<String, String> adNetworkSettings) {
        // The network ID stays fixed until a matching show command is set.
        super(CommandType.GET_SERVER_AD, mediationToken, "belbelix", adNetworkSettings);
        this.requestData = requestData;
    }

    /**
     * @return the request data
     */
    public String getRequestData() {
        return requestData;
    }

    /**
     * Sets the Show ad command from the server side response.
     *
     * @param showAdCommand the command, taken only if it has the same mediation token
     */
    public void setShowAdCommand(@Nullable ShowAdCommand showAdCommand) {
        // Accepted only when this command has a non-empty token equal to the show command's.
        // Otherwise the call is ignored and any earlier show command stays.
        if (showAdCommand != null && !TextUtils.isEmpty(mediationToken) && mediationToken.equals(showAdCommand.mediationToken)) {
            this.showAdCommand = showAdCommand;
        }
    }

    @Override
    public CommandType getType() {
        // Once a show command is set, type and network ID come from it. Callers then see SHOW_AD
        // and the serving network instead of GET_SERVER_AD.
        return showAdCommand != null ? showAdCommand.type : type;
    }

    @Override
    public String getAdNetworkId() {
        return showAdCommand != null ? showAdCommand.adNetworkId : adNetworkId;
    }

    @Override
    public <T extends MediationAdapter> T buildMediationAdapter(
            MediationAdapterFactory<T> mediationAdapterFactory)
            throws InvalidConfigurationException {
        return mediationAdapterFactory.build(this);
    }

}
