package app.protocol.command.setting;

import app.sdk.protocol.packet.parameter.SingleByteParam;
import c.c.e.packet.model.CommandWithParamAndResponse;
import c.c.e.packet.model.CommonResponse;

/**
 * Code 13 sends a SingleByteParam and expects a CommonResponse.
 */
public class LightCommand extends CommandWithParamAndResponse<SingleByteParam, CommonResponse> {
    public LightCommand(SingleByteParam singleByteParam) {
        super(13, LightCommand.class.getSimpleName(), singleByteParam);
    }
}
