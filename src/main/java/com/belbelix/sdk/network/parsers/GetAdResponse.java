/*
 * Parses the response to a single ad request. The base parser validates status and handshake, and
 * Parser reads the optional "ad" object through the mediation command parser. The token given to
 * withToken() is attached when parse() creates the command, and the result exposes that command as
 * a ShowAdCommand.
 */
package com.belbelix.sdk.network.parsers;

import com.belbelix.sdk.base.Handshake;
import com.belbelix.sdk.base.MediationCommand;
import com.belbelix.sdk.base.ShowAdCommand;
import com.belbelix.sdk.mediation.ResponseStatus;

public class GetAdResponse extends Response {

    private final ShowAdCommand mediationCommand;

    private GetAdResponse(ResponseStatus status,
                          String message,
                          Handshake handshake,
                          ShowAdCommand mediationCommand) {
        super(status, message, handshake);
        this.mediationCommand = mediationCommand;
    }

    @SuppressWarnings("WeakerAccess")
    public ShowAdCommand getMediationCommand() {
        return mediationCommand;
    }

    public static class Parser extends Response.Parser {

        private MediationResponse.CommandHolder.CommandParser commandParser;
        private String token;

        public Parser(String responseData) throws ResponseParsingException {
            super(responseData);
            if (json.optJSONObject("ad") != null) {
                commandParser = new MediationResponse.CommandHolder.CommandParser(json.optJSONObject("ad"));
            }
        }

        /**
         * Must be called before parse() for the token to reach the command; otherwise
         * createResponse passes null.
         */
        public Parser withToken(String token) {
            this.token = token;
            return this;
        }

        @Override
        protected GetAdResponse createResult(ResponseStatus status,
                                             String message,
                                             Handshake handshake) {
            return createResponse(status, message, handshake);
        }

        @SuppressWarnings("WeakerAccess")
        protected GetAdResponse createResponse(ResponseStatus status,
                                               String message,
                                               Handshake handshake) {

            // With no "ad" object an empty parser is used, whose holder has no factory, so the
            // command and getMediationCommand() are null.
            if (commandParser == null) {
                commandParser = new MediationResponse.CommandHolder.CommandParser();
            }

            final MediationCommand command = commandParser.toCommandHolder()
                    .createCommand(token);
            // A null command casts to null without error.
            final ShowAdCommand showAdCommand = (ShowAdCommand) command;
            return new GetAdResponse(status, message, handshake, showAdCommand);
        }
    }

}
