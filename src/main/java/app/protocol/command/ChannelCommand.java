/*
 * Declares command code 14, which sends a TypedDataParam and expects a CommonResponse; the class's
 * simple name is passed as the command name.
 */
package app.protocol.command;

import app.sdk.protocol.packet.parameter.TypedDataParam;
import c.c.e.packet.model.CommandWithParamAndResponse;
import c.c.e.packet.model.CommonResponse;

public class ChannelCommand extends CommandWithParamAndResponse<TypedDataParam, CommonResponse> {
    public ChannelCommand(TypedDataParam requestParam) {
        super(14, ChannelCommand.class.getSimpleName(), requestParam);
    }
}
