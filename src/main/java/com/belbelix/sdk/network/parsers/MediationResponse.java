/*
 * Parses a mediation response into an ordered list of commands plus ad-unit settings. The base
 * parser validates status and handshake, then Parser turns each element of the "mediation" array
 * into a CommandParser, which picks a params builder by the element's "command" type. When parse()
 * runs, each parser yields a CommandHolder whose factory creates a MediationCommand carrying the
 * shared "mediationToken"; entries whose params fail their required-field check yield null and are
 * dropped. An OK response must carry both the token and at least one command, or the constructor
 * throws.
 */
package com.belbelix.sdk.network.parsers;

import android.text.TextUtils;

import com.belbelix.sdk.base.CommandType;
import com.belbelix.sdk.base.GetClientAdCommand;
import com.belbelix.sdk.base.GetServerAdCommand;
import com.belbelix.sdk.base.Handshake;
import com.belbelix.sdk.base.MediationCommand;
import com.belbelix.sdk.base.ShowAdCommand;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.nativeassets.model.NativeAdData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediationResponse extends Response {

    private final List<MediationCommand> commands;
    private final AdUnitSettings settings;

    private MediationResponse(ResponseStatus status,
                              String message,
                              Handshake handshake,
                              List<MediationCommand> commands,
                              AdUnitSettings adUnitSettings) {
        super(status, message, handshake);
        // The list is wrapped unmodifiable; createResponse builds a new list for each call.
        this.commands = Collections.unmodifiableList(commands);
        this.settings = adUnitSettings;
    }

    @SuppressWarnings("WeakerAccess")
    public List<MediationCommand> getMediationCommands() {
        return commands;
    }

    /**
     * settings is never null, because createResponse always builds one and falls back to defaults;
     * with no adPlaceSettings this returns -1.
     */
    @SuppressWarnings("WeakerAccess")
    public int getRefreshInterval() {
        return this.settings.refreshInterval;
    }

    public int getDelayInterval() {
        return this.settings.delayInterval;
    }

    @SuppressWarnings("WeakerAccess")
    public boolean isNativeVideoAllowed() {
        return this.settings.nativeVideoAllowed;
    }

    public static class Parser extends Response.Parser {

        /**
         * Null when the "mediation" array was missing or empty; otherwise holds one parser per
         * array element, in array order.
         */
        private List<CommandHolder.CommandParser> commandParsers;
        private AdUnitSettings.Builder settingsBuilder;
        private final String token;

        public Parser(String responseData) throws ResponseParsingException {
            super(responseData);
            final JSONArray commands = json.optJSONArray("mediation");
            if (commands != null && commands.length() > 0) {
                this.commandParsers = new ArrayList<CommandHolder.CommandParser>();
                for (int i = 0; i < commands.length(); i++) {
                    commandParsers.add(new CommandHolder.CommandParser(commands.optJSONObject(i)));
                }
            }
            // adPlaceSettings is optional, and a non-object value counts as absent.
            if (json.optJSONObject("adPlaceSettings") != null) {
                this.settingsBuilder = new AdUnitSettings.Builder(json.optJSONObject("adPlaceSettings"));
            }
            // A missing token stays null here, which the OK-status check below rejects.
            this.token = json.optString("mediationToken", null);

            // EMPTY and ERROR responses pass without a token or commands and yield an empty
            // command list.
            if (status == ResponseStatus.OK) {
                if (token == null) {
                    throw new ResponseParsingException("Response haven't: [mediationToken]");
                }
                if (commandParsers == null || commandParsers.isEmpty()) {
                    throw new ResponseParsingException("Response haven't: [mediation]");
                }
            }
        }

        @Override
        protected MediationResponse createResult(ResponseStatus status,
                                                 String message,
                                                 Handshake handshake) {
            return createResponse(status, message, handshake);
        }

        @SuppressWarnings("WeakerAccess")
        protected MediationResponse createResponse(ResponseStatus status,
                                                   String message,
                                                   Handshake handshake) {

            // Without adPlaceSettings, the empty builder supplies refresh -1, delay 0 and video
            // off.
            if (settingsBuilder == null) {
                settingsBuilder = new AdUnitSettings.Builder();
            }

            // Commands keep the array order and each receives the same token; holders that return
            // null are skipped, so three entries with one lacking adNetworkId give two commands.
            final List<MediationCommand> commands = new ArrayList<MediationCommand>();

            if (commandParsers != null && !commandParsers.isEmpty()) {
                for (CommandHolder.CommandParser mediation : commandParsers) {
                    final MediationCommand command = mediation.toCommandHolder()
                            .createCommand(token);
                    if (command != null) {
                        commands.add(command);
                    }
                }
            }
            return new MediationResponse(status, message, handshake, commands, settingsBuilder.build());
        }

    }

    /**
     * Implemented by the three params classes; each turns its parsed fields plus the response
     * token into a concrete command.
     */
    private interface CommandFactory {
        MediationCommand createCommand(String token);
    }

    /**
     * Wraps at most one factory; a null factory stands for a command that was unknown, malformed
     * or failed its required-field check.
     */
    static class CommandHolder {

        private final CommandFactory params;

        private CommandHolder(CommandFactory params) {
            this.params = params;
        }

        /**
         * Returns null when there is no factory; createResponse treats null as a command to skip.
         */
        MediationCommand createCommand(String token) {
            return params == null ? null : params.createCommand(token);
        }

        /**
         * Parses one element of the mediation array; the JSON constructor sets at most one of its
         * three builders, chosen by the element's command type.
         */
        public static class CommandParser {
            private ShowAdParams.Builder showAdParamsBuilder;
            private ServerAdParams.Builder serverAdParamsBuilder;
            private ClientAdParams.Builder clientAdParamsBuilder;

            public CommandParser(JSONObject json) {
                // Both command and params are needed; if either is missing, nothing is set and
                // toCommandHolder() later gives a holder without a factory.
                CommandType command = CommandType.parse(json.optString("command", null));
                JSONObject params = json.optJSONObject("params");

                if (command != null && params != null) {
                    switch (command) {
                        case SHOW_AD:
                            this.showAdParamsBuilder = new ShowAdParams.Builder(params);
                            break;
                        case GET_SERVER_AD:
                            this.serverAdParamsBuilder = new ServerAdParams.Builder(params);
                            break;
                        case GET_CLIENT_AD:
                            this.clientAdParamsBuilder = new ClientAdParams.Builder(params);
                            break;
                        default:
                            // Reached for CommandType values other than the three handled; the
                            // element is logged and yields no command.
                            Logger.warn(String.format("Unknown command received [%s], skipping.", json));
                            break;
                    }
                } else {
                    Logger.warn(String.format("Skipping invalid command [%s]", json));
                }
            }

            /**
             * Used when no command JSON exists; every builder stays null, so the resulting holder
             * creates null.
             */
            public CommandParser() {
                // Empty
            }

            /**
             * Checks the client, then server, then show-ad builder; since the JSON constructor
             * sets only one, this order just finds the one that exists. A builder whose build()
             * returns null still yields a holder, which then creates null.
             */
            CommandHolder toCommandHolder() {
                final CommandHolder commandHolder;
                if (clientAdParamsBuilder != null) {
                    commandHolder = new CommandHolder(clientAdParamsBuilder.build());
                } else if (serverAdParamsBuilder != null) {
                    commandHolder = new CommandHolder(serverAdParamsBuilder.build());
                } else if (showAdParamsBuilder != null) {
                    commandHolder = new CommandHolder(showAdParamsBuilder.build());
                } else {
                    commandHolder = new CommandHolder(null);
                }

                return commandHolder;
            }
        }

        /**
         * String-to-string map of ad-network settings, unmodifiable once built.
         */
        private static class Params {

            private final Map<String, String> values;

            private Params(Map<String, String> values) {
                // The map is wrapped as an unmodifiable view rather than copied, so the map passed
                // in must not change afterwards.
                this.values = Collections.unmodifiableMap(values);
            }

            private static class Builder {

                private Map<String, String> values;

                private Builder() {
                    this.values = Collections.emptyMap();
                }

                /**
                 * Every value is converted with optString, so numbers and booleans become strings,
                 * e.g. {"timeout": 5} stores "5".
                 */
                private Builder(JSONObject json) {
                    this.values = new HashMap<String, String>();
                    Iterator<String> iterator = json.keys();
                    while (iterator.hasNext()) {
                        final String key = iterator.next();
                        values.put(key, json.optString(key));
                    }
                }

                private Params build() {
                    if (values == null) {
                        values = Collections.emptyMap();
                    }

                    return new Params(values);
                }
            }
        }

        /**
         * Describes a client-side ad request: the network id and its settings, which
         * GetClientAdCommand receives together with the token.
         */
        private static class ClientAdParams implements MediationResponse.CommandFactory {

            private final String adNetworkId;
            private final Map<String, String> adNetworkSettings;

            private ClientAdParams(String adNetworkId,
                                   Map<String, String> adNetworkSettings) {
                this.adNetworkId = adNetworkId;
                this.adNetworkSettings = Collections.unmodifiableMap(adNetworkSettings);
            }

            @Override
            public MediationCommand createCommand(String token) {
                return new GetClientAdCommand(token, adNetworkId, adNetworkSettings);
            }

            private static class Builder {

                private final String adNetworkId;
                private Params.Builder settingsBuilder;

                private Builder(JSONObject json) {
                    this.adNetworkId = json.optString("adNetworkId", null);

                    if (json.optJSONObject("adNetworkSettings") != null) {
                        this.settingsBuilder = new Params.Builder(json.optJSONObject("adNetworkSettings"));
                    }
                }

                private ClientAdParams build() {

                    // A null or empty adNetworkId makes build() return null, so the command is
                    // dropped; missing adNetworkSettings become an empty map.
                    if (!TextUtils.isEmpty(adNetworkId)) {

                        if (settingsBuilder == null) {
                            settingsBuilder = new Params.Builder();
                        }

                        return new ClientAdParams(adNetworkId, settingsBuilder.build().values);
                    }

                    return null;
                }

            }

        }

        /**
         * Describes a server-side ad request: the requestData string plus network settings, passed
         * with the token to GetServerAdCommand.
         */
        private static class ServerAdParams implements MediationResponse.CommandFactory {

            private final Map<String, String> adNetworkSettings;
            private final String requestData;

            private ServerAdParams(Map<String, String> adNetworkSettings,
                                   String requestData) {
                this.adNetworkSettings = Collections.unmodifiableMap(adNetworkSettings);
                this.requestData = requestData;
            }

            /**
             * The token is not stored in this object; it arrives only when createCommand is
             * called.
             */
            @Override
            public MediationCommand createCommand(String token) {
                return new GetServerAdCommand(token, requestData, adNetworkSettings);
            }

            private static class Builder {

                private Params.Builder settingsBuilder;
                private final String requestData;

                private Builder(JSONObject json) {
                    if (json.optJSONObject("adNetworkSettings") != null) {
                        this.settingsBuilder = new Params.Builder(json.optJSONObject("adNetworkSettings"));
                    }
                    this.requestData = json.optString("requestData", null);
                }

                private ServerAdParams build() {

                    // Only requestData is required, and an empty string passes this check, unlike
                    // the adNetworkId test in ClientAdParams.
                    if (requestData != null) {

                        if (settingsBuilder == null) {
                            settingsBuilder = new Params.Builder();
                        }

                        return new ServerAdParams(settingsBuilder.build().values, requestData);
                    }

                    return null;
                }
            }
        }

        /**
         * Describes an ad ready to show: network id, settings, optional HTML or VAST markup,
         * native ad data and tracking callbacks.
         */
        static class ShowAdParams implements MediationResponse.CommandFactory {

            private final String adNetworkId;
            private final Map<String, String> adNetworkSettings;
            private final String html;
            private final String vast;
            private final NativeAdData nativeAdData;
            private final Callbacks callbacks;

            private ShowAdParams(String adNetworkId,
                                 Map<String, String> adNetworkSettings,
                                 String html,
                                 String vast,
                                 NativeAdData nativeAdData,
                                 Callbacks callbacks) {
                this.adNetworkId = adNetworkId;
                this.adNetworkSettings = Collections.unmodifiableMap(adNetworkSettings);
                this.html = html;
                this.vast = vast;
                this.nativeAdData = nativeAdData;
                this.callbacks = callbacks;
            }

            @Override
            public MediationCommand createCommand(String token) {
                return createShowAdCommand(token);
            }

            /**
             * createCommand() delegates here, so every command from this class is a ShowAdCommand.
             */
            @SuppressWarnings("WeakerAccess")
            public ShowAdCommand createShowAdCommand(String token) {
                return new ShowAdCommand(token,
                        this.adNetworkId,
                        this.html,
                        this.vast,
                        this.nativeAdData,
                        this.adNetworkSettings,
                        this.callbacks);
            }

            public static class Builder {

                private final String adNetworkId;
                private Params.Builder settingsBuilder;
                private final String html;
                private final String vast;
                private final NativeAdData.Builder nativeAdDataBuilder;
                private final Callbacks.Builder callbacksBuilder;

                public Builder(JSONObject json) {
                    this.adNetworkId = json.optString("adNetworkId", null);
                    if (json.optJSONObject("adNetworkSettings") != null) {
                        this.settingsBuilder = new Params.Builder(json.optJSONObject("adNetworkSettings"));
                    }
                    this.html = json.optString("html", null);
                    this.vast = json.optString("vast", null);
                    // The whole params object, not a sub-object, is handed to
                    // NativeAdData.Builder, so native asset keys sit beside html and vast.
                    this.nativeAdDataBuilder = new NativeAdData.Builder(json);
                    // callbacks may be absent; Callbacks.Builder accepts null and then builds
                    // empty click and impression lists.
                    this.callbacksBuilder = new Callbacks.Builder(json.optJSONObject("callbacks"));
                }

                public ShowAdParams build() {

                    // Unlike ClientAdParams, this accepts an empty adNetworkId; only a missing one
                    // makes build() return null.
                    if (adNetworkId != null) {

                        if (settingsBuilder == null) {
                            settingsBuilder = new Params.Builder();
                        }

                        return new ShowAdParams(adNetworkId, settingsBuilder.build().values,
                                html,
                                vast,
                                nativeAdDataBuilder == null ? null : nativeAdDataBuilder.build(),
                                callbacksBuilder.build());
                    }

                    return null;
                }
            }
        }
    }

}
