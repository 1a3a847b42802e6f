/*
 * Decodes opcode 0x0E packets into ChannelCommand objects and returns null for any other opcode. A
 * packet of type 1 is read as an incoming command: a message id, a request byte and a payload. Any
 * other type is read as a reply. The reply is matched to the request cached in OperationCache
 * under the same device, opcode and sequence number, and that request gets the packet's status and
 * a CommonResponse.
 */
package app.protocol.decode;

import android.bluetooth.BluetoothDevice;

import app.ble.parse.OperationCache;
import app.protocol.command.ChannelCommand;
import c.c.e.packet.model.BasePacket;
import c.c.e.packet.model.CommandBase;
import c.c.e.packet.model.CommonResponse;
import app.sdk.protocol.packet.parameter.TypedDataParam;
import c.c.e.protocol.parser.PacketParser;

/**
 * Parses channel (0x0E) packets.
 */
public class ControlFrameParser implements PacketParser {
    @Override
    public CommandBase parse(BluetoothDevice device, BasePacket packet) {
        int opCode = packet.opCode;
        if (opCode != 0x0E) {
            return null;
        }

        byte[] paramData = packet.paramData;
        CommandBase command = null;

        // Command operation
        if (packet.type == 1) {
            // These -1 defaults remain when paramData has fewer than two bytes. For example, a
            // one-byte packet yields messageId -1, bRequest -1 and an empty payload.
            byte messageId = -1;
            byte bRequest = -1;
            byte[] payload = new byte[0];
            if (paramData != null && paramData.length > 1) {
                messageId = paramData[0];
                bRequest = paramData[1];
                if (paramData.length > 2) {
                    // The payload is everything after the two header bytes, so a 5-byte paramData
                    // gives a 3-byte payload.
                    payload = new byte[paramData.length - 2];
                    System.arraycopy(paramData, 2, payload, 0, payload.length);
                }
            }
            TypedDataParam commandParam = new TypedDataParam(messageId, bRequest);
            commandParam.payload = payload;
            ChannelCommand channelCommand = new ChannelCommand(commandParam);
            channelCommand.opCodeSn = packet.opCodeSn;
            command = channelCommand;
        } else { // Response operation

            // Get the corresponding original request
            OperationCache cache = OperationCache.getInstance();
            CommandBase operation = cache.operations.get(OperationCache.keyOf(device, packet.opCode, packet.opCodeSn));

            CommonResponse response = new CommonResponse();
            // 通过 ChannelCommand 进行响应
            ChannelCommand channelCommand;
            if (operation != null) {
                // The cast assumes that whatever is cached under this key is a ChannelCommand, and
                // it keeps the cached object's own opCodeSn.
                channelCommand = (ChannelCommand) operation;
                channelCommand.status = (packet.status);
                channelCommand.response = (response);
                return channelCommand;
            } else {
                // With no cached request, a placeholder with 255/255 ids carries the reply and
                // takes the packet's sequence number.
                channelCommand = new ChannelCommand(new TypedDataParam((byte) 255, (byte) 255));
                channelCommand.opCodeSn = packet.opCodeSn;
                channelCommand.status = (packet.status);
                channelCommand.response = (response);
                return channelCommand;
            }
        }
        // Only the command branch reaches here, because both reply paths return directly.
        return command;
    }
}
