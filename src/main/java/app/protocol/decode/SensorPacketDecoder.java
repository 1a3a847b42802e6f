/*
 * Decodes configuration packets into ConfigCommand objects, using the first parameter byte as a
 * selector. In a device-initiated packet (type 1), the selector picks the layout of the rest: a
 * 4-byte interval plus a flag byte, or a 4-byte interval alone that is held in one of two value
 * types. In a reply, selector 0 carries a one-byte on/off answer and any other selector is kept as
 * is. The reply result is attached, with status and sequence number, to the command pending in
 * OperationCache or to a new one. Packets that are too short are logged and yield null.
 */
package app.protocol.decode;

import android.bluetooth.BluetoothDevice;

import app.protocol.command.setting.ConfigCommand;
import c.c.e.packet.model.BasePacket;
import c.c.e.packet.model.CommandBase;
import app.ble.parse.OperationCache;
import c.c.e.protocol.parser.PacketParser;
import app.bluetooth.util.ByteUtils;
import app.bluetooth.util.WatchLog;

public class SensorPacketDecoder implements PacketParser {

    public String tag = SensorPacketDecoder.class.getSimpleName();

    @Override
    public CommandBase parse(BluetoothDevice device, BasePacket basePacket) {
        byte[] paramData = basePacket.paramData;
        // At least one byte is required because every branch reads paramData[0].
        if(paramData == null || paramData.length < 1){
            WatchLog.debug(tag, "异常：数据包内容为空，cmd id = " + String.format("%02x", basePacket.opCode));
            return null;
        }

        if (basePacket.type == 1) {
            ConfigCommand.ConfigValue value = null;
            switch (paramData[0]) {
                case 0: {
                    // Selector 0 needs 6 bytes: 1 selector byte, 4 interval bytes starting at
                    // index 1, and a flag byte at index 5.
                    if (paramData.length < 6) {
                        WatchLog.debug(tag, "异常：数据包长度不足，cmd id = " + String.format("%02x", basePacket.opCode));
                        return null;
                    }
                    int interval = ByteUtils.readInt(paramData, 1, 4);
                    // Only a flag byte of exactly 1 counts as true; 0, 2 or any other value gives
                    // false.
                    int flag = paramData[5];
                    value = new ConfigCommand.ConfigValueWithFlag(interval, flag == 1);
                    break;
                }
                case 1: {
                    // Selectors 1 and 2 need only the selector byte and the 4-byte interval, which
                    // is 5 bytes in all.
                    if (paramData.length < 5) {
                        WatchLog.debug(tag, "异常：数据包长度不足，cmd id = " + String.format("%02x", basePacket.opCode));
                        return null;
                    }
                    int interval = ByteUtils.readInt(paramData, 1, 4);
                    value = new ConfigCommand.ConfigValueSetting(interval);
                    break;
                }
                case 2: {
                    if (paramData.length < 5) {
                        WatchLog.debug(tag, "异常：数据包长度不足，cmd id = " + String.format("%02x", basePacket.opCode));
                        return null;
                    }
                    int interval = ByteUtils.readInt(paramData, 1, 4);
                    value = new ConfigCommand.ConfigTimeSetting(interval);
                    break;
                }
                default:
                    break;
            }
            return new ConfigCommand(value);
        }

        ConfigCommand command = (ConfigCommand) OperationCache.getInstance().operations
                .get(OperationCache.keyOf(device, basePacket.opCode, basePacket.opCodeSn));
        ConfigCommand.ConfigBase response = null;
        if (paramData[0] == 0) {
            // A selector-0 reply needs a second byte, where 1 means on and any other value means
            // off.
            if (paramData.length < 2) {
                WatchLog.debug(tag, "异常：数据包长度不足，cmd id = " + String.format("%02x", basePacket.opCode));
                return null;
            }
            int canSend = paramData[1];
            response = new ConfigCommand.ConfigFlagOn(canSend == 1);
        } else {
            response = new ConfigCommand.ConfigBase(paramData[0]);
        }
        if (command == null) {
            command = new ConfigCommand(new ConfigCommand.ConfigPayload(paramData[0]));
            command.opCodeSn = basePacket.opCodeSn;
            command.status = basePacket.status;
            command.response = response;
        } else {
            command.status = basePacket.status;
            command.opCodeSn = basePacket.opCodeSn;
            command.response = response;
        }

        return command;
    }
}
