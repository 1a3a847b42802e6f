/*
 * Declares command code 1 with a RawDataParam parameter and no response type, while SetFlagCommand
 * shares the same code.
 */
package app.protocol.command.flag;

import app.sdk.protocol.packet.parameter.RawDataParam;
import c.c.e.packet.model.CommandWithParam;

public class SetFlagRequest extends CommandWithParam<RawDataParam> {
    public SetFlagRequest(RawDataParam rawDataParam) {
        super(1, SetFlagRequest.class.getSimpleName(), rawDataParam);
    }
}
