/*
 * Declares command code 3, which sends a GetTargetInfoParam's mask and flag and types the reply as
 * the DeviceInfo holder, labelled by class name.
 */
package app.sdk.protocol.packet.command.target;

import c.c.e.packet.model.CommandWithParamAndResponse;
import app.sdk.protocol.packet.parameter.GetTargetInfoParam;
import app.sdk.protocol.packet.bean.DeviceInfo;

public class TargetInfoCommand extends CommandWithParamAndResponse<GetTargetInfoParam, DeviceInfo> {
    public TargetInfoCommand(GetTargetInfoParam param) {
        super(3, TargetInfoCommand.class.getSimpleName(), param);
    }
}
