/*
 * Decodes opcode 0x02 packets and returns null for any other opcode. A type 1 packet becomes a
 * bare NotifyWayCommand. Any other type is a reply: its first four bytes become the feature mask
 * of a GetTargetFeatureMapResponse. That response is attached to the request cached in
 * OperationCache under device, opcode and sequence number, or to a new NotifyWayCommand.
 */
package app.protocol.decode;

import android.bluetooth.BluetoothDevice;

import app.ble.parse.OperationCache;
import app.sdk.protocol.packet.command.target.NotifyWayCommand;
import c.c.e.packet.model.BasePacket;
import c.c.e.packet.model.CommandBase;
import app.telvavio.response.GetTargetFeatureMapResponse;
import c.c.e.protocol.parser.PacketParser;
import app.bluetooth.util.ByteUtils;

/**
 * Parses feature map (0x02) packets.
 */
public class StatusFrameParser implements PacketParser {
    @Override
    public CommandBase parse(BluetoothDevice device, BasePacket packet) {
        int opCode = packet.opCode;
        if (opCode != 0x02) {
            return null;
        }

        byte[] paramData = packet.paramData;
        CommandBase command = null;

        // Command operation
        if (packet.type == 1) {
            // The command form carries no parameters, so paramData is ignored.
            NotifyWayCommand notifyWayCommand = new NotifyWayCommand();
            notifyWayCommand.opCodeSn = packet.opCodeSn;
            command = notifyWayCommand;

        } else { // Response operation

            // Get the corresponding original request

            OperationCache cache = OperationCache.getInstance();
            CommandBase operation = cache.operations.get(OperationCache.keyOf(device, packet.opCode, packet.opCodeSn));

            GetTargetFeatureMapResponse response = new GetTargetFeatureMapResponse();
            // Only bytes 0-3 form the mask and any extra bytes are ignored. A reply shorter than 4
            // bytes leaves the response's default mask.
            if (paramData != null && paramData.length >= 4) {
                byte[] maskBytes = new byte[4];
                System.arraycopy(paramData, 0, maskBytes, 0, maskBytes.length);
                response.mask = (ByteUtils.bytesToInt(maskBytes));
            }

            NotifyWayCommand notifyWayCommand;
            if (operation != null) {
                // The cached request keeps its own opCodeSn. Only the new command below takes the
                // packet's sequence number.
                notifyWayCommand = (NotifyWayCommand) operation;
                notifyWayCommand.status = (packet.status);
                notifyWayCommand.response = (response);
                command = notifyWayCommand;
            } else {
                // 创建新的响应
                notifyWayCommand = new NotifyWayCommand();
                notifyWayCommand.opCodeSn = packet.opCodeSn;
                notifyWayCommand.status = (packet.status);
                notifyWayCommand.response = (response);
                command = notifyWayCommand;
            }
            return command;
        }
        return command;
    }
}
