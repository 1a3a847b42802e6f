/*
 * Declares command code 8, which sends an AttrListParam (a function byte plus the encoded
 * attributes) and expects a plain CommonResponse.
 */
package app.sdk.protocol.packet.command.sys;

import c.c.e.packet.model.CommandWithParamAndResponse;
import c.c.e.packet.model.CommonResponse;
import app.sdk.protocol.packet.parameter.AttrListParam;

public class AttrUploadCommand extends CommandWithParamAndResponse<AttrListParam, CommonResponse> {
    public AttrUploadCommand(AttrListParam param) {
        super(8, AttrUploadCommand.class.getSimpleName(), param);
    }
}
