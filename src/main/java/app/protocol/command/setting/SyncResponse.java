/*
 * Declares command code 31, which sends a FileChunkParam and expects an EmptyResponse, named by
 * its simple class name.
 */
package app.protocol.command.setting;

import app.telvavio.response.EmptyResponse;
import app.sdk.protocol.packet.parameter.FileChunkParam;
import c.c.e.packet.model.CommandWithParamAndResponse;

public class SyncResponse extends CommandWithParamAndResponse<FileChunkParam, EmptyResponse> {
    public SyncResponse(FileChunkParam param) {
        super(31, SyncResponse.class.getSimpleName(), param);
    }
}
