/*
 * Declares command code 209, which sends a ShortValueParam and expects a StatusResponse, named by
 * its simple class name.
 */
package app.protocol.command;

import app.sdk.protocol.packet.parameter.ShortValueParam;
import c.c.e.packet.model.CommandWithParamAndResponse;
import app.telvavio.response.StatusResponse;

public class LocationCommand extends CommandWithParamAndResponse<ShortValueParam, StatusResponse> {
    public LocationCommand(ShortValueParam shortValueParam) {
        super(209, LocationCommand.class.getSimpleName(), shortValueParam);
    }
}
