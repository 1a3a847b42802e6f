/*
 * Declares command code 7, which sends a GetSysInfoParam's function byte and mask and types the
 * reply as SysInfoResponse.
 */
package app.sdk.protocol.packet.command.sys;

import c.c.e.packet.model.CommandWithParamAndResponse;
import app.sdk.protocol.packet.parameter.GetSysInfoParam;
import app.telvavio.response.SysInfoResponse;

public class SysInfoCommand extends CommandWithParamAndResponse<GetSysInfoParam, SysInfoResponse> {
    public SysInfoCommand(GetSysInfoParam param) {
        super(7, SysInfoCommand.class.getSimpleName(), param);
    }
}
