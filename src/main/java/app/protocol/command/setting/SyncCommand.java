/*
 * Declares command code 30 and expects a CommonResponse; its BaseParameter is built here, so
 * callers pass none.
 */
package app.protocol.command.setting;

import c.c.e.packet.model.BaseParameter;
import c.c.e.packet.model.CommandWithParamAndResponse;
import c.c.e.packet.model.CommonResponse;

public class SyncCommand extends CommandWithParamAndResponse<BaseParameter, CommonResponse> {
    public SyncCommand() {
        super(30, SyncCommand.class.getSimpleName(), new BaseParameter());
    }
}
