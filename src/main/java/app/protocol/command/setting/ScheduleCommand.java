/*
 * Declares command code 27, which sends a StartLargeFileTransferParam and expects a
 * StartLargeFileTransferResponse, using the simple class name as the command name.
 */
package app.protocol.command.setting;

import app.telvavio.response.StartLargeFileTransferResponse;
import app.sdk.protocol.packet.parameter.StartLargeFileTransferParam;
import c.c.e.packet.model.CommandWithParamAndResponse;

public class ScheduleCommand extends CommandWithParamAndResponse<StartLargeFileTransferParam, StartLargeFileTransferResponse> {
    public ScheduleCommand(StartLargeFileTransferParam param) {
        super(27, ScheduleCommand.class.getSimpleName(), param);
    }
}
