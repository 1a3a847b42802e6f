/*
 * Turns an opcode 161 packet into a FileTransferCommand whose response wraps the first payload
 * byte. A request cached under this device, opcode and sequence number is reused, so the reply
 * lands on the object that sent it. Otherwise a new command with an empty transfer param carries
 * it. Any other opcode gives null, and packet.type is not checked.
 */
package app.protocol.decode;

import android.bluetooth.BluetoothDevice;

import app.sdk.protocol.packet.command.transfer.FileTransferCommand;
import c.c.e.packet.model.BasePacket;
import c.c.e.packet.model.CommandBase;
import app.ble.parse.OperationCache;
import c.c.e.protocol.parser.PacketParser;
import app.bluetooth.util.WatchLog;

public class DataCmdHandler implements PacketParser {
    public String tag = DataCmdHandler.class.getSimpleName();

    @Override
    public CommandBase parse(BluetoothDevice device, BasePacket packet) {
        CommandBase command = null;
        byte[] data = packet.paramData;
        // This check runs before the opcode test, so an empty payload of any opcode is logged as
        // an error, with the opcode as two hex digits.
        if (data == null || data.length < 1) {
            WatchLog.error(tag, "异常：数据包内容为空，cmd id = " + String.format("%02x", packet.opCode));
            return command;
        }
        if (packet.opCode == 161) {
            CommandBase operation = OperationCache.getInstance().operations.get(OperationCache.keyOf(device, packet.opCode, packet.opCodeSn));
            if (operation != null) {
                // The cast relies on the cached entry for this key being a FileTransferCommand.
                command = (FileTransferCommand) operation;
            } else {
                command = new FileTransferCommand(new FileTransferCommand.TransferParam<>());
            }
            command.status = packet.status;
            FileTransferCommand.TransferResponse response = new FileTransferCommand.TransferResponse(data[0]);
            ((FileTransferCommand) command).response = response;
            return command;
        }
        return null;
    }
}
