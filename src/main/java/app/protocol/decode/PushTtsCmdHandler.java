/*
 * Handles opcodes 15, 16 and 17. A type 1 packet becomes a new ClearCommand, PingCommand or a
 * plain CommandBase named "PushStartTtsCmd". Any other type is a reply: opcodes 15 and 16 get an
 * empty CommonResponse on the cached request, or on a new command when none is cached. A reply
 * with opcode 17 gives null.
 */
package app.protocol.decode;

import android.bluetooth.BluetoothDevice;

import app.protocol.command.setting.ClearCommand;
import app.protocol.command.setting.PingCommand;
import c.c.e.packet.model.BasePacket;
import c.c.e.packet.model.CommandBase;
import c.c.e.packet.model.CommonResponse;
import app.ble.parse.OperationCache;
import c.c.e.protocol.parser.PacketParser;

public class PushTtsCmdHandler implements PacketParser {
    @Override
    public CommandBase parse(BluetoothDevice device, BasePacket packet) {
        CommandBase command = null;
        int opCode = packet.opCode;
        // After this check, the type 1 switch below covers every opcode that can reach it.
        if (opCode != 15 && opCode != 16 && opCode != 17) return null;
        if (packet.type == 1) {
            switch (opCode) {
                case 15:
                    command = new ClearCommand();
                    command.opCodeSn = packet.opCodeSn;
                    break;
                case 16:
                    command = new PingCommand();
                    command.opCodeSn = packet.opCodeSn;
                    break;
                case 17:
                    // Opcode 17 has no class of its own, so a generic CommandBase with this
                    // literal name stands for it.
                    command = new CommandBase(opCode, "PushStartTtsCmd");
                    command.opCodeSn = packet.opCodeSn;
                    break;
            }
        } else {
            // The lookup runs for opcode 17 too, but that result is discarded by the final else.
            command = OperationCache.getInstance().operations.get(OperationCache.keyOf(device, opCode, packet.opCodeSn));
            CommonResponse response = new CommonResponse();
            if (opCode == 15) {
                if (command != null) {
                    // A reused request keeps its own opCodeSn, while a new command takes the
                    // packet's. Each cast relies on the cached entry matching the opcode.
                    ClearCommand clearCommand = (ClearCommand) command;
                    clearCommand.status = packet.status;
                    clearCommand.response = response;
                    command = clearCommand;
                } else {
                    command = new ClearCommand();
                    command.opCodeSn = packet.opCodeSn;
                    command.status = packet.status;
                    ((ClearCommand) command).response = response;
                }
            } else if (opCode == 16) {
                if (command != null) {
                    PingCommand pingCommand = (PingCommand) command;
                    pingCommand.status = packet.status;
                    pingCommand.response = response;
                    command = pingCommand;
                } else {
                    command = new PingCommand();
                    command.opCodeSn = packet.opCodeSn;
                    command.status = packet.status;
                    ((PingCommand) command).response = response;
                }
            } else {
                return null;
            }
        }
        return command;
    }

}
