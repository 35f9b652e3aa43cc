package com.belbelix.sdk.nativeassets;

/**
 * This class represents Native Assets Mediation Information.
 * Object of this class can be passed via {@link NativeAssetsConfig.Builder#setMediationInfo(MediationInfo)}
 *
 * @see NativeAssetsConfig.Builder#setMediationInfo(MediationInfo)
 */
public class MediationInfo {

    private final String platform;
    private final String sdkVersion;
    private final String adapterVersion;

    /**
     * Instances come only from Builder. Any of the three fields may be null.
     */
    private MediationInfo(String platform, String sdkVersion, String adapterVersion) {
        this.platform = platform;
        this.sdkVersion = sdkVersion;
        this.adapterVersion = adapterVersion;
    }

    @Override
    public int hashCode() {
        // Null fields hash as 0, so the hash agrees with equals, which treats two nulls as equal.
        // Multiplying by 31 makes field position matter, so swapped version strings usually hash
        // differently.
        int result = platform != null ? platform.hashCode() : 0;
        result = 31 * result + (sdkVersion != null ? sdkVersion.hashCode() : 0);
        result = 31 * result + (adapterVersion != null ? adapterVersion.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass() rather than instanceof: an instance of a subclass never equals a plain
        // MediationInfo.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final MediationInfo that = (MediationInfo) o;

        // Null-safe comparison: both null counts as equal, and one null as different. This
        // equality feeds NativeAssetsConfig.equals, which decides whether a pooled ad is reused.
        if (platform != null ? !platform.equals(that.platform) : that.platform != null) {
            return false;
        }
        if (sdkVersion != null ? !sdkVersion.equals(that.sdkVersion) : that.sdkVersion != null) {
            return false;
        }
        if (adapterVersion != null ? !adapterVersion.equals(that.adapterVersion) : that.adapterVersion != null) {
            return false;
        }

        return true;
    }

    /**
     * Builder for {@link com.belbelix.sdk.nativeassets.MediationInfo} object.
     */
    public static class Builder {

        private String platform;
        private String sdkVersion;
        private String adapterVersion;

        /**
         * Sets mediation SDK version.
         *
         * @param sdkVersion SDK version. Could be {@code null}
         * @return This {@link com.belbelix.sdk.nativeassets.MediationInfo.Builder} object to allow for chaining of calls
         * to set methods
         */
        public Builder setSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        /**
         * Sets mediator app platform.
         *
         * @param platform Mediator app platform. Could be {@code null}
         * @return This {@link com.belbelix.sdk.nativeassets.MediationInfo.Builder} object to allow for chaining of calls
         * to set methods
         */
        public Builder setPlatform(String platform) {
            this.platform = platform;
            return this;
        }

        /**
         * Sets mediation adapter version for sdk-version.
         *
         * @param adapterVersion Adapter version. Could be {@code null}
         * @return This {@link com.belbelix.sdk.nativeassets.MediationInfo.Builder} object to allow for chaining of calls
         * to set methods
         */
        public Builder setAdapterVersion(String adapterVersion) {
            this.adapterVersion = adapterVersion;
            return this;
        }

        /**
         * Combines all of the options that have been set and returns a new {@link MediationInfo} object.
         *
         * @return {@link MediationInfo} object
         */
        public MediationInfo build() {
            // Unset fields stay null. Each call creates a new object, so the builder can be
            // reused.
            return new MediationInfo(platform, sdkVersion, adapterVersion);
        }
    }
}
