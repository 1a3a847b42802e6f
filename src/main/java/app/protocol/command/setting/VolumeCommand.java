package app.protocol.command.setting;

import app.telvavio.response.StartFileBrowseResponse;
import app.sdk.protocol.packet.parameter.StartFileBrowseParam;
import c.c.e.packet.model.CommandWithParamAndResponse;

/**
 * Code 12 sends a StartFileBrowseParam and expects a StartFileBrowseResponse.
 */
public class VolumeCommand extends CommandWithParamAndResponse<StartFileBrowseParam, StartFileBrowseResponse> {
    public VolumeCommand(StartFileBrowseParam startFileBrowseParam) {
        super(12, VolumeCommand.class.getSimpleName(), startFileBrowseParam);
    }
}
