/*
 * Declares command code 11, which sends a NotifyCommunicationWayParam and expects a
 * CommonResponse; the class's simple name is passed as the command name.
 */
package app.protocol.command;

import app.sdk.protocol.packet.parameter.NotifyCommunicationWayParam;
import c.c.e.packet.model.CommandWithParamAndResponse;
import c.c.e.packet.model.CommonResponse;

public class StatusCommand extends CommandWithParamAndResponse<NotifyCommunicationWayParam, CommonResponse> {
    public StatusCommand(NotifyCommunicationWayParam notifyCommunicationWayParam) {
        super(11, StatusCommand.class.getSimpleName(), notifyCommunicationWayParam);
    }
}
