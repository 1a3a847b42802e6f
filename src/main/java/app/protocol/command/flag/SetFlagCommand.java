/*
 * Declares command code 1, which sends a RawDataParam and expects a CommonResponse, named by its
 * simple class name.
 */
package app.protocol.command.flag;

import app.sdk.protocol.packet.parameter.RawDataParam;
import c.c.e.packet.model.CommandWithParamAndResponse;
import c.c.e.packet.model.CommonResponse;

public class SetFlagCommand extends CommandWithParamAndResponse<RawDataParam, CommonResponse> {
    public SetFlagCommand(RawDataParam param) {
        super(1, SetFlagCommand.class.getSimpleName(), param);
    }
}
