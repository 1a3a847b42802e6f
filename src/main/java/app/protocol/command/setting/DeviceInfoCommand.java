package app.protocol.command.setting;

import app.sdk.protocol.packet.parameter.LargeFileTransferOpParam;
import c.c.e.packet.model.CommandWithParam;

/**
 * Code 29 sends a LargeFileTransferOpParam with no response type.
 */
public class DeviceInfoCommand extends CommandWithParam<LargeFileTransferOpParam> {
    public DeviceInfoCommand(LargeFileTransferOpParam param) {
        super(29, DeviceInfoCommand.class.getSimpleName(), param);
    }
}
