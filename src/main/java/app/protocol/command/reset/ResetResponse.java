/*
 * Declares command code 26 with an ExternalFlashIoCtrlParam parameter and an
 * ExternalFlashIOCtrlResponse reply, the form of code 26 that expects a response.
 */
package app.protocol.command.reset;

import app.telvavio.response.ExternalFlashIOCtrlResponse;
import app.sdk.protocol.packet.parameter.ExternalFlashIoCtrlParam;
import c.c.e.packet.model.CommandWithParamAndResponse;

public class ResetResponse extends CommandWithParamAndResponse<ExternalFlashIoCtrlParam, ExternalFlashIOCtrlResponse> {
    public ResetResponse(ExternalFlashIoCtrlParam param) {
        super(26, ResetResponse.class.getSimpleName(), param);
    }
}
