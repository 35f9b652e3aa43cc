package com.belbelix.sdk.nativeassets;

import com.belbelix.sdk.nativeassets.mediation.NativeAdResourceLoaderOptions;

/**
 * Helper class to contain configuration parameter for {@link NativeAssetsAd}
 *
 * @see #prefetchIcon()
 * @see #prefetchImage()
 * @see #prefetchAdChoiceIcon()
 */
public class NativeAssetsConfig {

    /**
     * All prefetch flags are off. defaultConfig is what NativeAssetsAdPool uses when no builder is
     * passed.
     */
    private static final NativeAdResourceLoaderOptions defaultOptions = new NativeAdResourceLoaderOptions(false, false, false);
    static final NativeAssetsConfig defaultConfig = new NativeAssetsConfig(defaultOptions, null);

    /**
     * Package-visible so NativeAssetsAdImpl can hand the options to the ad factory.
     */
    final NativeAdResourceLoaderOptions options;
    private final MediationInfo mediationInfo;

    private NativeAssetsConfig(NativeAdResourceLoaderOptions options, MediationInfo mediationInfo) {
        this.options = options;
        this.mediationInfo = mediationInfo;
    }

    /**
     * @return if client is configured to prefetch icon
     */
    public boolean prefetchIcon() {
        return options.prefetchIcon;
    }

    /**
     * @return if client is configured to prefetch image
     */
    public boolean prefetchImage() {
        return options.prefetchImage;
    }

    /**
     * @return if client is configured to prefetch AdChoice icon
     */
    public boolean prefetchAdChoiceIcon() {
        return options.prefetchAdChoiceIcon;
    }

    @Override
    public int hashCode() {
        // options is never null on the shown paths. Equal configs hash equally only if
        // NativeAdResourceLoaderOptions implements hashCode and equals consistently.
        int result = options.hashCode();
        result = 31 * result + (mediationInfo != null ? mediationInfo.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final NativeAssetsConfig that = (NativeAssetsConfig) o;

        // The negated ternary is a null-safe test of mediationInfo: it is true when both are null
        // or they are equal. A true result lets NativeAssetsAdValidator reuse a pooled ad.
        return options.equals(that.options) &&
                !(mediationInfo != null ? !mediationInfo.equals(that.mediationInfo) : that.mediationInfo != null);
    }

    /**
     * Builder for {@link com.belbelix.sdk.nativeassets.NativeAssetsConfig} object.
     */
    public static class Builder {

        /**
         * Boxed so that "never set" (null) stays distinct from false until build().
         */
        private Boolean prefetchIcon;
        private Boolean prefetchImage;
        private Boolean prefetchAdChoiceIcon;
        private MediationInfo mediationInfo;

        /**
         * Pass true if NativeAds have to prefetch icon image, otherwise false
         *
         * @return This {@link com.belbelix.sdk.nativeassets.NativeAssetsConfig.Builder} object to allow for chaining of calls
         * to set methods
         */
        public Builder prefetchIcon(boolean prefetchIcon) {
            this.prefetchIcon = prefetchIcon;
            return this;
        }

        /**
         * Pass true if NativeAds have to prefetch image, otherwise false
         *
         * @return This {@link com.belbelix.sdk.nativeassets.NativeAssetsConfig.Builder} object to allow for chaining of calls
         * to set methods
         */
        public Builder prefetchImage(boolean prefetchImage) {
            this.prefetchImage = prefetchImage;
            return this;
        }

        /**
         * Pass true if NativeAds have to prefetch AdChoice icon image, otherwise false
         *
         * @return This {@link com.belbelix.sdk.nativeassets.NativeAssetsConfig.Builder} object to allow for chaining of calls
         * to set methods
         */
        public Builder prefetchAdChoiceIcon(boolean prefetchAdChoiceIcon) {
            this.prefetchAdChoiceIcon = prefetchAdChoiceIcon;
            return this;
        }

        /**
         * Sets mediation info if the adapter is used for mediation
         *
         * @param mediationInfo contains mediation platform, SDK version and adapter version. Replacing previous with {@code null} will erase values.
         * @return This {@link Builder} object to allow for chaining of calls to set methods.
         */
        public Builder setMediationInfo(MediationInfo mediationInfo) {
            // Passing null clears earlier info. The built config then equals only configs that
            // also have no mediation info.
            this.mediationInfo = mediationInfo;
            return this;
        }

        /**
         * Combines all of the options that have been set and returns a new {@link NativeAssetsConfig} object.
         *
         * @return {@link NativeAssetsConfig} object
         */
        public NativeAssetsConfig build() {
            // Defaults are written back into the builder fields, so unset flags stay false for
            // later builds. Building twice gives equal configs.
            if (prefetchIcon == null) {
                prefetchIcon = false;
            }

            if (prefetchImage == null) {
                prefetchImage = false;
            }

            if (prefetchAdChoiceIcon == null) {
                prefetchAdChoiceIcon = false;
            }

            return new NativeAssetsConfig(new NativeAdResourceLoaderOptions(prefetchIcon, prefetchImage, prefetchAdChoiceIcon), mediationInfo);
        }

    }

}
