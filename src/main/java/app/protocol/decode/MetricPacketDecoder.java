/*
 * Decodes opCode 0x06 packets into HeartbeatCommand objects and returns null for other opCodes. A
 * device-initiated packet (type 1) becomes a new command with the packet's sequence number. A
 * reply attaches an empty CommonResponse and the packet status to the command found in
 * OperationCache by device, opCode and sequence number, or to a new command when none is pending.
 */
package app.protocol.decode;

import android.bluetooth.BluetoothDevice;

import app.protocol.command.HeartbeatCommand;
import c.c.e.packet.model.BasePacket;
import c.c.e.packet.model.CommandBase;
import c.c.e.packet.model.CommonResponse;
import app.ble.parse.OperationCache;
import c.c.e.protocol.parser.PacketParser;

public class MetricPacketDecoder implements PacketParser {

    @Override
    public CommandBase parse(BluetoothDevice device, BasePacket basePacket) {
        if (0x06 != basePacket.opCode)
            return null;

        if (basePacket.type == 1) {
            CommandBase command = new HeartbeatCommand();
            command.opCodeSn = basePacket.opCodeSn;
            return command;
        }
        CommandBase command = OperationCache.getInstance().operations
                .get(OperationCache.keyOf(device, basePacket.opCode, basePacket.opCodeSn));
        // The reply has no payload, so only the status and the response's default xmOpCode of -1
        // are passed on.
        CommonResponse response = new CommonResponse();
        if (command == null) {
            command = new HeartbeatCommand();
            command.opCodeSn = basePacket.opCodeSn;
            command.status = basePacket.status;
            ((HeartbeatCommand)command).response = response;
        } else {
            command.status = basePacket.status;
            ((HeartbeatCommand)command).response = response;
        }

        return command;
    }
}
