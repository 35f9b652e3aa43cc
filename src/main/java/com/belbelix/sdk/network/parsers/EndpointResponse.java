/*
 * Parses the endpoint-lookup response. The base parser checks status and handshake, then Parser
 * reads the "endpoint" string and, when present, a "settings" object whose upper-case sections
 * each feed a separate sub-builder in Settings.Builder. The base parse() calls createResult, which
 * builds every collected sub-builder into a Settings; sections missing from the JSON become null
 * fields. The endpoint is kept only for an OK status, and remote-logger settings are exposed
 * through a getter that tolerates null settings.
 */
package com.belbelix.sdk.network.parsers;

import com.belbelix.sdk.base.AdPoolSettings;
import com.belbelix.sdk.base.DoNotDisturbSettings;
import com.belbelix.sdk.base.Handshake;
import com.belbelix.sdk.base.InFeedAdPoolSettings;
import com.belbelix.sdk.base.RemoteLoggerSettings;
import com.belbelix.sdk.mediation.ImpressionOptions;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.nativead.StreamAdPositioning;

import org.json.JSONObject;

public class EndpointResponse extends Response {

    private final String endpoint;
    public final Settings settings;


    /**
     * Package-private, so instances come from Parser; settings may be null.
     */
    EndpointResponse(ResponseStatus status,
                     String message,
                     Handshake handshake,
                     String endpoint,
                     Settings settings) {
        super(status, message, handshake);
        this.endpoint = endpoint;
        this.settings = settings;
    }

    public String getEndpoint() {
        return endpoint;
    }

    /**
     * Returns null both when no settings object was sent and when it had no REMOTE_LOGGER section.
     */
    public RemoteLoggerSettings getRemoteLoggerSettings() {
        return settings == null ? null : settings.remoteLoggerSettings;
    }

    /**
     * Server-sent configuration grouped by section; any field is null when its section was absent
     * or not a JSON object, so callers must check each one.
     */
    public static class Settings {

        public final DoNotDisturbSettings doNotDisturb;
        public final StreamAdPositioning streamAdPositioning;
        public final AdPoolSettings adPoolSettings;
        public final InFeedAdPoolSettings inFeedAdPoolSettings;
        public final CoolDown coolDown;
        public final String templateUrl;
        /**
         * Package-private, unlike its siblings; outside code reads it through
         * EndpointResponse.getRemoteLoggerSettings().
         */
        final RemoteLoggerSettings remoteLoggerSettings;
        public final ImpressionOptions impressionOptions;

        Settings(DoNotDisturbSettings doNotDisturb,
                 StreamAdPositioning streamAdPositioning,
                 AdPoolSettings adPoolSettings,
                 InFeedAdPoolSettings inFeedAdPoolSettings,
                 CoolDown coolDown,
                 RemoteLoggerSettings remoteLoggerSettings,
                 ImpressionOptions impressionOptions,
                 String dynamicLayoutTemplateUrl) {
            this.doNotDisturb = doNotDisturb;
            this.streamAdPositioning = streamAdPositioning;
            this.adPoolSettings = adPoolSettings;
            this.inFeedAdPoolSettings = inFeedAdPoolSettings;
            this.coolDown = coolDown;
            this.remoteLoggerSettings = remoteLoggerSettings;
            this.templateUrl = dynamicLayoutTemplateUrl;
            this.impressionOptions = impressionOptions;
        }

        /**
         * Collects one sub-builder per recognised section key; each is created only when the key
         * maps to a JSON object, and build() turns a missing builder into a null field.
         */
        private static final class Builder {

            private DoNotDisturbSettings.Builder doNotDisturbBuilder;
            private StreamAdPositioning.Builder streamAdPositioningBuilder;
            private AdPoolSettings.Builder adPoolSettingsBuilder;
            private InFeedAdPoolSettings.Builder inFeedAdPoolSettingsBuilder;
            private CoolDown.Builder coolDownBuilder;
            private RemoteLoggerSettings.Builder remoteLoggerSettingsBuilder;
            private TemplateSettings.Builder templateSettingsBuilder;
            private ImpressionOptions.Builder impressionOptionsBuilder;

            private Builder(JSONObject json) {
                // Each optJSONObject lookup runs twice, once as a presence test and once to pass
                // the object on; a section holding an array or scalar counts as absent, except
                // DO_NOT_DISTURB below.
                if (json.optJSONObject("REMOTE_LOGGER") != null) {
                    this.remoteLoggerSettingsBuilder =
                            new RemoteLoggerSettings.Builder(json.optJSONObject("REMOTE_LOGGER"));
                }
                if (json.optJSONObject("DO_NOT_DISTURB") != null) {
                    this.doNotDisturbBuilder =
                            new DoNotDisturbSettings.Builder(json.optJSONObject("DO_NOT_DISTURB"));
                } else if (json.has("DO_NOT_DISTURB")) {
                    // A non-object value still turns do-not-disturb on
                    this.doNotDisturbBuilder = new DoNotDisturbSettings.Builder().setEnabled(true);
                }
                if (json.optJSONObject("IN_FEED") != null) {
                    this.streamAdPositioningBuilder =
                            new StreamAdPositioning.Builder(json.optJSONObject("IN_FEED"));
                }
                if (json.optJSONObject("AD_POOL") != null) {
                    this.adPoolSettingsBuilder =
                            new AdPoolSettings.Builder(json.optJSONObject("AD_POOL"));
                }
                if (json.optJSONObject("AD_POOL_IN_FEED") != null) {
                    this.inFeedAdPoolSettingsBuilder =
                            new InFeedAdPoolSettings.Builder(json.optJSONObject("AD_POOL_IN_FEED"));
                }
                if (json.optJSONObject("COOLDOWN") != null) {
                    this.coolDownBuilder =
                            new CoolDown.Builder(json.optJSONObject("COOLDOWN"));
                }
                if (json.optJSONObject("TEMPLATE") != null) {
                    this.templateSettingsBuilder =
                            new TemplateSettings.Builder(json.optJSONObject("TEMPLATE"));
                }
                if (json.optJSONObject("IMPRESSION_CHECKING") != null) {
                    this.impressionOptionsBuilder =
                            new ImpressionOptions.Builder(json.optJSONObject("IMPRESSION_CHECKING"));
                }
            }

            /**
             * Builds each present section and passes null for the rest; the in-feed pool builder
             * is finished with createSettings(), and the template section contributes only its URL
             * string.
             */
            private Settings build() {
                return new Settings(doNotDisturbBuilder == null ? null : doNotDisturbBuilder.build(),
                        streamAdPositioningBuilder == null ? null : streamAdPositioningBuilder.build(),
                        adPoolSettingsBuilder == null ? null : adPoolSettingsBuilder.build(),
                        inFeedAdPoolSettingsBuilder == null ? null : inFeedAdPoolSettingsBuilder.createSettings(),
                        coolDownBuilder == null ? null : coolDownBuilder.build(),
                        remoteLoggerSettingsBuilder == null ? null : remoteLoggerSettingsBuilder.build(),
                        impressionOptionsBuilder == null ? null : impressionOptionsBuilder.build(),
                        templateSettingsBuilder == null ? null : templateSettingsBuilder.getUrl());
            }

        }

        /**
         * Cool-down periods in milliseconds per event kind (impression, click, empty response,
         * error response); a null field means the server gave no usable value.
         */
        public static final class CoolDown {

            public Long impressionMillis;
            public Long clickMillis;
            public Long responseEmptyMillis;
            public Long responseErrorMillis;

            private CoolDown(Long impressionMillis,
                             Long clickMillis,
                             Long responseEmptyMillis,
                             Long responseErrorMillis) {
                this.impressionMillis = impressionMillis;
                this.clickMillis = clickMillis;
                this.responseEmptyMillis = responseEmptyMillis;
                this.responseErrorMillis = responseErrorMillis;
            }

            static final class Builder {

                private Long impressionMillis;
                private Long clickMillis;
                private Long responseEmptyMillis;
                private Long responseErrorMillis;

                Builder() {
                }

                Builder(JSONObject json) {
                    // The server sends seconds; multiplying by 1000L widens to long, so large
                    // values do not overflow int, e.g. "impression": 30 gives 30000. A value of -1
                    // cannot be told apart from a missing key and stays null.
                    if (json.optInt("impression", -1) != -1) {
                        this.impressionMillis = json.optInt("impression") * 1000L;
                    }
                    if (json.optInt("click", -1) != -1) {
                        this.clickMillis = json.optInt("click") * 1000L;
                    }
                    if (json.optInt("responseEmpty", -1) != -1) {
                        this.responseEmptyMillis = json.optInt("responseEmpty") * 1000L;
                    }
                    if (json.optInt("responseError", -1) != -1) {
                        this.responseErrorMillis = json.optInt("responseError") * 1000L;
                    }
                }

                /**
                 * Negative results are reset to null, so a sent value of -5 (stored as -5000) ends
                 * up the same as an absent key; zero is kept.
                 */
                CoolDown build() {
                    if (impressionMillis != null && impressionMillis < 0) {
                        impressionMillis = null;
                    }
                    if (clickMillis != null && clickMillis < 0) {
                        clickMillis = null;
                    }
                    if (responseEmptyMillis != null && responseEmptyMillis < 0) {
                        responseEmptyMillis = null;
                    }
                    if (responseErrorMillis != null && responseErrorMillis < 0) {
                        responseErrorMillis = null;
                    }
                    return new CoolDown(impressionMillis, clickMillis, responseEmptyMillis, responseErrorMillis);
                }
            }
        }

        static class TemplateSettings {
            static class Builder {

                private final String url;

                Builder(JSONObject json) {
                    // optString returns an empty string, not null, when "url" is missing, so
                    // Settings.templateUrl is empty rather than null in that case.
                    this.url = json.optString("url");
                }

                String getUrl() {
                    return url;
                }
            }
        }

    }

    /**
     * Reads the endpoint-specific fields in its constructor, after the base constructor has parsed
     * json and validated status and handshake.
     */
    public static class Parser extends Response.Parser {

        private String endpoint;
        private Settings.Builder settingsParser;

        public Parser(String responseData) throws ResponseParsingException {
            super(responseData);
            // optString without a fallback gives an empty string when the key is missing, so
            // endpoint is non-null here until createResponse clears it.
            this.endpoint = json.optString("endpoint");
            // Without a settings object, settingsParser stays null and the response carries null
            // settings.
            if (json.optJSONObject("settings") != null) {
                this.settingsParser = new Settings.Builder(json.optJSONObject("settings"));
            }
        }

        @Override
        protected EndpointResponse createResult(ResponseStatus status,
                                                String message,
                                                Handshake handshake) {
            return createResponse(status, message, handshake);
        }

        @SuppressWarnings("WeakerAccess")
        protected EndpointResponse createResponse(ResponseStatus status,
                                                  String message,
                                                  Handshake handshake) {
            // Any non-OK status discards the endpoint, so EMPTY and ERROR responses report null
            // from getEndpoint(); settings are still built for them.
            if (status != ResponseStatus.OK) {
                endpoint = null;
            }
            return new EndpointResponse(status,
                    message,
                    handshake,
                    endpoint,
                    settingsParser == null ? null : settingsParser.build());
        }
    }

}
