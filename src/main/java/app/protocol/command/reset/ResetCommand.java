/*
 * Declares command code 26 with an ExternalFlashIoCtrlParam parameter and no response type;
 * ResetResponse uses the same code.
 */
package app.protocol.command.reset;

import app.sdk.protocol.packet.parameter.ExternalFlashIoCtrlParam;
import c.c.e.packet.model.CommandWithParam;

public class ResetCommand extends CommandWithParam<ExternalFlashIoCtrlParam> {
    public ResetCommand(ExternalFlashIoCtrlParam externalFlashIoCtrlParam) {
        super(26, ResetCommand.class.getSimpleName(), externalFlashIoCtrlParam);
    }
}
