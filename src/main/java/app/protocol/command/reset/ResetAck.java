/*
 * Declares command code 214, which has no parameter and expects an ExternalFlashMsgResponse.
 */
package app.protocol.command.reset;

import app.telvavio.response.ExternalFlashMsgResponse;
import c.c.e.packet.model.CommandWithResponse;

public class ResetAck extends CommandWithResponse<ExternalFlashMsgResponse> {
    public ResetAck() {
        super(214, ResetAck.class.getSimpleName());
    }
}
