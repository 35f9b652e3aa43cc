package com.belbelix.sdk.nativeassets;

import android.support.annotation.NonNull;

import com.belbelix.sdk.base.Ad;
import com.belbelix.sdk.base.validators.AdSourceValidator;
import com.belbelix.sdk.logger.Logger;

/**
 * Implementation of {@link AdSourceValidator} interface for validating whether ad object can be used further.
 * An ad can be reused while it has no recorded impression and was created with the same {@link NativeAssetsConfig}.
 */
public class NativeAssetsAdValidator implements AdSourceValidator<NativeAssetsAdWrapper> {

    private final NativeAssetsConfig config;

    public NativeAssetsAdValidator(NativeAssetsConfig config) {
        this.config = config;
    }

    @Override
    public boolean isValid(@NonNull Ad ad) {
        // Only NativeAssetsAdWrapper objects are stored in the source, so the cast holds.
        return checkConfig((NativeAssetsAdWrapper) ad);
    }

    /**
     * This method checks if impression was recorded. If not, makes sure that the new config has the same parameters
     * with the previous one.
     *
     * @param wrapper ad object that is going to be checked
     * @return true if the old ad is applicable for re-use
     */
    public boolean checkConfig(NativeAssetsAdWrapper wrapper) {
        boolean result = false;
        // An ad with a recorded impression is never reused, whatever its config. An ad with a
        // different config is rejected with a warning, so the pool builds a new ad.
        if (!wrapper.isImpressionRecorded()) {
            if (!wrapper.getConfig().equals(config)) {
                Logger.warn(
                        "Ad is already initialized with different NativeAssetsConfig."
                );
            } else {
                result = true;
            }
        }

        return result;
    }

}
