/*
 * Declares command code 2, which takes no parameter, types its reply as
 * GetTargetFeatureMapResponse and is labelled with the class's simple name.
 */
package app.sdk.protocol.packet.command.target;

import c.c.e.packet.model.CommandWithResponse;
import app.telvavio.response.GetTargetFeatureMapResponse;

public class NotifyWayCommand extends CommandWithResponse<GetTargetFeatureMapResponse> {
    public NotifyWayCommand() {
        super(2, NotifyWayCommand.class.getSimpleName());
    }
}
