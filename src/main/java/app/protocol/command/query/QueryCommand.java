/*
 * Declares command code 255, which sends a CustomParam and expects a CustomParamResponse, using
 * the simple class name as the command name.
 */
package app.protocol.command.query;

import app.telvavio.response.CustomParamResponse;
import app.sdk.protocol.packet.parameter.CustomParam;
import c.c.e.packet.model.CommandWithParamAndResponse;

public class QueryCommand extends CommandWithParamAndResponse<CustomParam, CustomParamResponse> {
    public QueryCommand(CustomParam customParam) {
        super(255, QueryCommand.class.getSimpleName(), customParam);
    }
}
