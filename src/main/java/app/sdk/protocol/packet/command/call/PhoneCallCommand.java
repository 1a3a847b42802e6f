/*
 * Declares command code 10, which sends a PhoneCallRequestParam and types its reply as a plain
 * CommonResponse, labelled with the class's simple name.
 */
package app.sdk.protocol.packet.command.call;

import c.c.e.packet.model.CommandWithParamAndResponse;
import c.c.e.packet.model.CommonResponse;
import app.sdk.protocol.packet.parameter.PhoneCallRequestParam;

public class PhoneCallCommand extends CommandWithParamAndResponse<PhoneCallRequestParam, CommonResponse> {
    public PhoneCallCommand(PhoneCallRequestParam param) {
        super(10, PhoneCallCommand.class.getSimpleName(), param);
    }
}
