/*
 * Decodes packets with opCode 0xFF into QueryCommand objects that carry raw bytes, and returns
 * null for any other opCode. A device-initiated packet (type 1) becomes a QueryCommand whose
 * CustomParam holds the parameter bytes and the packet's xmOpCode. A reply is matched to the
 * pending command in OperationCache by device, opCode and sequence number, and receives a
 * CustomParamResponse holding the raw parameter bytes and the xmOpCode.
 */
package app.protocol.decode;

import android.bluetooth.BluetoothDevice;

import app.protocol.command.query.QueryCommand;
import c.c.e.packet.model.BasePacket;
import c.c.e.packet.model.CommandBase;
import app.sdk.protocol.packet.parameter.CustomParam;
import app.telvavio.response.CustomParamResponse;
import app.ble.parse.OperationCache;
import c.c.e.protocol.parser.PacketParser;

public class ExtendedPacketDecoder implements PacketParser {

    @Override
    public CommandBase parse(BluetoothDevice device, BasePacket basePacket) {
        if (0xFF != basePacket.opCode)
            return null;

        CommandBase command;
        byte[] paramBytes = basePacket.paramData;

        if (basePacket.type == 1) {
            byte[] data = new byte[0];
            // Null or empty parameter data is replaced by an empty array, so the CustomParam is
            // never built from null.
            if (paramBytes != null && paramBytes.length > 0) {
                data = paramBytes;
            }

            CustomParam param = new CustomParam(data);
            param.xmOpCode = basePacket.xmOpCode;
            command = new QueryCommand(param);
            if (basePacket.hasResponse == 0) {
                command.type = 1;
            }
            command.opCodeSn = basePacket.opCodeSn;
        } else {
            command = OperationCache.getInstance().operations
                    .get(OperationCache.keyOf(device, basePacket.opCode, basePacket.opCodeSn));
            CustomParamResponse response = new CustomParamResponse();
            // The reply branch stores paramData unchanged, so a null payload stays null here.
            response.data = paramBytes;
            response.xmOpCode = basePacket.xmOpCode;
            // With no pending request, a placeholder QueryCommand with empty parameters takes the
            // packet's sequence number and status.
            if (command == null) {
                CustomParam param = new CustomParam(new byte[0]);
                command = new QueryCommand(param);
                command.opCodeSn = basePacket.opCodeSn;
                command.status = basePacket.status;
                ((QueryCommand)command).response = response;
            } else {
                command.status = basePacket.status;
                ((QueryCommand)command).response = response;
            }
        }

        return command;
    }
}
