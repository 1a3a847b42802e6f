/*
 * Decodes opcode 11 into a StatusCommand that carries a NotifyCommunicationWayParam. A type 1
 * packet takes its way from the first payload byte. Any other type is a reply that gets an empty
 * CommonResponse, on the cached request or on a new command with way 0. Other opcodes give null.
 */
package app.protocol.decode;

import android.bluetooth.BluetoothDevice;

import app.protocol.command.StatusCommand;
import c.c.e.packet.model.BasePacket;
import c.c.e.packet.model.CommandBase;
import c.c.e.packet.model.CommonResponse;
import app.sdk.protocol.packet.parameter.NotifyCommunicationWayParam;
import app.ble.parse.OperationCache;
import c.c.e.protocol.parser.PacketParser;
import app.bluetooth.util.ByteUtils;

public class VolumeCmdHandler implements PacketParser{
    @Override
    public CommandBase parse(BluetoothDevice device, BasePacket packet) {
        CommandBase command = null;
        if (packet.opCode != 11) return null;
        byte[] data = packet.paramData;
        if (packet.type == 1) {
            int way = 0x00;
            // Only the first byte is read. A null or empty payload leaves way at 0.
            if (data != null && data.length > 0) {
                way = ByteUtils.unsigned(data[0]);
            }
            NotifyCommunicationWayParam param = new NotifyCommunicationWayParam(way);
            command = new StatusCommand(param);
            command.opCodeSn = packet.opCodeSn;
        } else {
            command = OperationCache.getInstance().operations.get(OperationCache.keyOf(device, packet.opCode, packet.opCodeSn));
            CommonResponse response = new CommonResponse();
            // A reused request keeps its own opCodeSn, and the cast relies on the cached entry
            // being a StatusCommand.
            if (command != null) {
                StatusCommand cmd = (StatusCommand) command;
                cmd.status = packet.status;
                cmd.response = response;
                command = cmd;
            } else {
                // With no cached request, way 0 stands in for the request's value, and the packet
                // supplies sequence number and status.
                NotifyCommunicationWayParam param = new NotifyCommunicationWayParam(0x00);
                command = new StatusCommand(param);
                command.opCodeSn = packet.opCodeSn;
                command.status = packet.status;
                ((StatusCommand) command).response = response;
            }
        }
        return command;
    }
}
