/*
 * Decodes opcode 10 into a PhoneCallCommand. A type 1 packet is read as a type byte followed by a
 * number string. Any other type is a reply that gets an empty CommonResponse, on the cached
 * request or on a new command with an empty number. Other opcodes give null.
 */
package app.protocol.decode;

import android.bluetooth.BluetoothDevice;

import app.sdk.protocol.packet.command.call.PhoneCallCommand;
import c.c.e.packet.model.BasePacket;
import c.c.e.packet.model.CommandBase;
import c.c.e.packet.model.CommonResponse;
import app.sdk.protocol.packet.parameter.PhoneCallRequestParam;
import app.ble.parse.OperationCache;
import c.c.e.protocol.parser.PacketParser;
import app.bluetooth.util.ByteUtils;

public class TextCmdHandler implements PacketParser {
    @Override
    public CommandBase parse(BluetoothDevice device, BasePacket packet) {
        if (packet.opCode != 10) return null;
        byte[] data = packet.paramData;
        if (packet.type == 1) {
            int type = 0x00;
            String number = "";
            if (data != null && data.length > 0) {
                // For example, a three-byte payload splits into one type byte and a two-character
                // number. An empty or null payload leaves type 0 and an empty number.
                type = ByteUtils.unsigned(data[0]);
                if (data.length > 1) {
                    // This String constructor uses the platform default charset, which on Android
                    // is UTF-8.
                    number = new String(data, 1, data.length - 1);
                }
            }
            PhoneCallRequestParam param = new PhoneCallRequestParam(number);
            param.type = type;
            PhoneCallCommand cmd = new PhoneCallCommand(param);
            cmd.opCodeSn = packet.opCodeSn;
            return cmd;
        }
        CommandBase command = OperationCache.getInstance().operations.get(OperationCache.keyOf(device, packet.opCode, packet.opCodeSn));
        CommonResponse response = new CommonResponse();
        if (command != null) {
            // A reused request keeps its own opCodeSn. The cast relies on the cached entry being a
            // PhoneCallCommand.
            PhoneCallCommand cmd = (PhoneCallCommand) command;
            cmd.status = packet.status;
            cmd.response = response;
            return cmd;
        } else {
            PhoneCallRequestParam param = new PhoneCallRequestParam("");
            param.type = 0x00;
            PhoneCallCommand cmd = new PhoneCallCommand(param);
            cmd.opCodeSn = packet.opCodeSn;
            cmd.status = packet.status;
            cmd.response = response;
            return cmd;
        }
    }

}
