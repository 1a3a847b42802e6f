package app.sdk.protocol.packet.command.sys;

import c.c.e.packet.model.CommandWithParam;
import app.sdk.protocol.packet.parameter.UpdateSysInfoParam;

public class UpdateSysInfoCommand extends CommandWithParam<UpdateSysInfoParam> {
    public UpdateSysInfoCommand(UpdateSysInfoParam param) {
        // There is no response type here; UpdateSysInfoParam's bytes start with the function byte.
        super(9, UpdateSysInfoCommand.class.getSimpleName(), param);
    }
}
