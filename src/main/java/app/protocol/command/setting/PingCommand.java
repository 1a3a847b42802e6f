/*
 * Declares command code 16, which has no parameter and expects a CommonResponse.
 */
package app.protocol.command.setting;

import c.c.e.packet.model.CommandWithResponse;
import c.c.e.packet.model.CommonResponse;

public class PingCommand extends CommandWithResponse<CommonResponse> {
    public PingCommand() {
        super(16, PingCommand.class.getSimpleName());
    }
}
