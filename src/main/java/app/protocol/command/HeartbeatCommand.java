/*
 * Declares command code 6, which carries no parameter and expects a CommonResponse.
 */
package app.protocol.command;

import c.c.e.packet.model.CommandWithResponse;
import c.c.e.packet.model.CommonResponse;

public class HeartbeatCommand extends CommandWithResponse<CommonResponse> {
    public HeartbeatCommand() {
        super(6, HeartbeatCommand.class.getSimpleName());
    }
}
