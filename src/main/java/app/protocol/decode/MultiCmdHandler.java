/*
 * Decodes opcodes 27, 28, 29, 30 and 32 into their own command classes. A type 1 packet becomes a
 * new command built from payload fields. Any other type is a reply, matched by device, opcode and
 * sequence number against the cache, with a new default-parameter command used when nothing is
 * cached. Each reply gets the packet's status, and all but opcode 29 also attach a response. An
 * unlisted opcode gives null in both directions: for a type 1 packet command stays null, and for a
 * reply the default case returns null.
 */
package app.protocol.decode;

import android.bluetooth.BluetoothDevice;

import app.protocol.command.setting.DeviceInfoCommand;
import app.protocol.command.setting.FileNameCommand;
import app.protocol.command.setting.LevelCommand;
import app.protocol.command.setting.ScheduleCommand;
import app.protocol.command.setting.SyncCommand;
import c.c.e.packet.model.BasePacket;
import c.c.e.packet.model.CommandBase;
import c.c.e.packet.model.CommonResponse;
import app.sdk.protocol.packet.parameter.LargeFileTransferOpParam;
import app.sdk.protocol.packet.parameter.StartLargeFileTransferParam;
import app.telvavio.response.StartLargeFileTransferResponse;
import app.ble.parse.OperationCache;
import c.c.e.protocol.parser.PacketParser;
import app.bluetooth.util.ByteUtils;

import java.util.Arrays;

public class MultiCmdHandler implements PacketParser {
    @Override
    public CommandBase parse(BluetoothDevice device, BasePacket packet) {
        CommandBase command = null;
        int opCode = packet.opCode;
        byte[] data = packet.paramData;
        if (packet.type == 1) {
            switch (opCode) {
                case 27:
                    int size = 0;
                    short crc16 = 0;
                    byte[] hash = null;
                    // This needs at least six bytes: a four-byte size, a two-byte crc16, then
                    // everything after that as the hash. With exactly six bytes the hash is an
                    // empty array. A shorter payload gives size 0, crc16 0 and a null hash.
                    if (data != null && data.length > 5) {
                        size = ByteUtils.readInt(data, 0, 4);
                        crc16 = ByteUtils.bytesToShort(data[4], data[5]);
                        // copyOfRange gives the param its own hash array, separate from paramData.
                        hash = Arrays.copyOfRange(data, 6, data.length);
                    }
                    StartLargeFileTransferParam param = new StartLargeFileTransferParam(hash, size, crc16);
                    command = new ScheduleCommand(param);
                    command.opCodeSn = packet.opCodeSn;
                    break;
                case 28:
                    // The first byte is the level, and an empty or null payload gives 0.
                    byte level = (data != null && data.length > 0) ? data[0] : 0x00;
                    LevelCommand.LevelBody body = new LevelCommand.LevelBody(level);
                    // body.data is the packet's own array, not a copy, and it is null when the
                    // packet had no payload.
                    body.data = data;
                    command = new LevelCommand(body);
                    command.opCodeSn = packet.opCodeSn;
                    break;
                case 29:
                    byte op = 0x00;
                    int offset = 0;
                    short length = 0;
                    // Fields are read only as far as the payload reaches. Byte 0 is the op,
                    // bytes 1 to 2 are the length and bytes 3 to 6 are the offset. For
                    // example, a three-byte payload sets op and length and leaves the offset at 0.
                    if (data != null && data.length > 0) {
                        op = data[0];
                        if (data.length >= 3) {
                            length = ByteUtils.bytesToShort(data[1], data[2]);
                        }
                        if (data.length >= 7) {
                            offset = ByteUtils.readInt(data, 3, 4);
                        }
                    }
                    LargeFileTransferOpParam opParam = new LargeFileTransferOpParam(op, length, offset);
                    command = new DeviceInfoCommand(opParam);
                    command.opCodeSn = packet.opCodeSn;
                    break;
                case 30:
                    // Opcodes 30 and 32 read nothing from the payload. Opcode 32 always gets an
                    // empty name and 0.
                    command = new SyncCommand();
                    command.opCodeSn = packet.opCodeSn;
                    break;
                case 32:
                    command = new FileNameCommand(new FileNameCommand.FileNameBody("", 0x00));
                    command.opCodeSn = packet.opCodeSn;
                    break;
            }
        } else {
            // The lookup happens before the switch so every reply case can reuse the request that
            // was sent.
            command = OperationCache.getInstance().operations.get(OperationCache.keyOf(device, opCode, packet.opCodeSn));
            switch (opCode) {
                case 27:
                    StartLargeFileTransferResponse response = new StartLargeFileTransferResponse();
                    // transferMtu is read from the first two bytes with bytesToShort. Fewer than
                    // two bytes leave the response's own default.
                    if (data != null && data.length >= 2) {
                        response.transferMtu = ByteUtils.bytesToShort(data[0], data[1]);
                    }
                    if (command != null) {
                        // Each reply case casts the cached entry to the class that matches its
                        // opcode, and relies on that match.
                        ScheduleCommand scheduleCommand = (ScheduleCommand) command;
                        // Unlike cases 28 to 32, a reused ScheduleCommand keeps its own opCodeSn.
                        scheduleCommand.status = packet.status;
                        scheduleCommand.response = response;
                        command = scheduleCommand;
                    } else {
                        // When no request is cached, an empty hash with zero size and zero crc16
                        // still lets the reply be returned as a ScheduleCommand.
                        ScheduleCommand scheduleCommand = new ScheduleCommand(new StartLargeFileTransferParam(new byte[0], 0x00, (short) 0x00));
                        scheduleCommand.opCodeSn = packet.opCodeSn;
                        scheduleCommand.status = packet.status;
                        scheduleCommand.response = response;
                        command = scheduleCommand;
                    }
                    break;
                case 28:
                    if (command != null) {
                        LevelCommand levelCommand = (LevelCommand) command;
                        command = levelCommand;
                    } else {
                        LevelCommand.LevelBody body = new LevelCommand.LevelBody(0x00);
                        command = new LevelCommand(body);
                    }
                    // Sequence number and status are set on both the reused and the new command.
                    command.opCodeSn = packet.opCodeSn;
                    command.status = packet.status;
                    ((LevelCommand) command).response = new CommonResponse();
                    break;
                case 29:
                    if (command != null) {
                        DeviceInfoCommand deviceInfoCommand = (DeviceInfoCommand) command;
                        command = deviceInfoCommand;
                    } else {
                        LargeFileTransferOpParam opParam = new LargeFileTransferOpParam((byte) 0x00, (short) 0x00, 0x00);
                        command = new DeviceInfoCommand(opParam);
                    }
                    command.opCodeSn = packet.opCodeSn;
                    command.status = packet.status;
                    // Case 29 attaches no response, so a reused command's response field is left
                    // untouched.
                    break;
                case 30:
                    if (command != null) {
                        SyncCommand syncCommand = (SyncCommand) command;
                        command = syncCommand;
                    } else {
                        command = new SyncCommand();
                    }
                    command.status = packet.status;
                    command.opCodeSn = packet.opCodeSn;
                    ((SyncCommand) command).response = new CommonResponse();
                    break;
                case 32:
                    if (command != null) {
                        FileNameCommand fileNameCommand = (FileNameCommand) command;
                        command = fileNameCommand;
                    } else {
                        command = new FileNameCommand(new FileNameCommand.FileNameBody("", 0x00));
                    }
                    ((FileNameCommand) command).response = new CommonResponse();
                    command.opCodeSn = packet.opCodeSn;
                    command.status = packet.status;
                    break;
                default:
                    // A reply with any other opcode gives null even when a request is cached for
                    // it.
                    return null;
            }
        }
        return command;
    }

}
