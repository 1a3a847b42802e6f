/*
 * Declares command code 15, which has no parameter and expects a CommonResponse.
 */
package app.protocol.command.setting;

import c.c.e.packet.model.CommandWithResponse;
import c.c.e.packet.model.CommonResponse;

public class ClearCommand extends CommandWithResponse<CommonResponse> {
    public ClearCommand() {
        super(15, ClearCommand.class.getSimpleName());
    }
}
