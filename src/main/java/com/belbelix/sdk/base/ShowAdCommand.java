package com.belbelix.sdk.base;

import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.MediationAdapterFactory;
import com.belbelix.sdk.nativeassets.model.NativeAdData;
import com.belbelix.sdk.network.parsers.Callbacks;

import java.util.Map;

/**
 * Represents a mediation command with the network ID that should be use to display an ad.
 * <br>
 * This is used from server side SDKs, the ad viewed with this command, was loaded from the server
 * from the ad network indicated from the {@link com.belbelix.sdk.base.ShowAdCommand#adNetworkId}.
 */
public class ShowAdCommand extends MediationCommand {
    protected final Callbacks callbacks;
    private final String html;
    private final NativeAdData nativeData;
    private final String vast;

    /**
     * @param mediationToken    the request ID
     * @param html              the ad HTML markup
     * @param adNetworkId       the ad network ID
     * @param adNetworkSettings the ad network settings that holds extra metadata for this ad network.
     */

    public ShowAdCommand(String mediationToken, String adNetworkId, String html, String vast,
                         NativeAdData nativeAdData, Map<String, String> adNetworkSettings,
                         Callbacks callbacks) {
        // The type is always SHOW_AD. html, vast and nativeAdData are stored as given. callbacks
        // stays accessible to subclasses.
        super(CommandType.SHOW_AD, mediationToken, adNetworkId, adNetworkSettings);
        this.html = html;
        this.vast = vast;
        this.nativeData = nativeAdData;
        this.callbacks = callbacks;
    }

    /**
     * @return the HTML markup
     */

    public String getHtml() {
        return html;
    }

    public String getVast() {
        return vast;
    }

    public NativeAdData getNativeData() {
        return nativeData;
    }

    /**
     * @return the callbacks
     */
    public Callbacks getCallbacks() {
        return callbacks;
    }

    @Override
    public <T extends MediationAdapter> T buildMediationAdapter(
            MediationAdapterFactory<T> mediationAdapterFactory)
            throws InvalidConfigurationException {
        // Each subclass makes this call itself, so that this has the subclass's static type when
        // the factory's build overload is chosen.
        return mediationAdapterFactory.build(this);
    }

}
