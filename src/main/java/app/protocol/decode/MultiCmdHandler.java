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

/**
 * Handles opcodes 27, 28, 29, 30 and 32. For a type 1 packet with any other opcode, command stays
 * null. For any other packet type, the default case returns null.
 */
public class MultiCmdHandler implements PacketParser {
    @Override
    public CommandBase parse(BluetoothDevice device, BasePacket packet) {
        CommandBase command = null;
        int cmd = packet.opCode;
        byte[] data = packet.paramData;
        if (packet.type == 1) {
            switch (cmd) {
                case 27:
                    int size = 0;
                    short flag = 0;
                    byte[] crc32 = null;
                    // This needs at least six bytes: a four-byte size, a two-byte flag, then
                    // everything after that as the CRC32. With exactly six bytes the CRC32 is an
                    // empty array. A shorter payload gives size 0, flag 0 and a null CRC32.
                    if (data != null && data.length > 5) {
                        size = ByteUtils.readInt(data, 0, 4);
                        flag = ByteUtils.bytesToShort(data[4], data[5]);
                        crc32 = Arrays.copyOfRange(data, 6, data.length);
                    }
                    StartLargeFileTransferParam param = new StartLargeFileTransferParam(crc32, size, flag);
                    command = new ScheduleCommand(param);
                    command.opCodeSn = packet.opCodeSn;
                    break;
                case 28:
                    // A null or empty payload gives level 0, but the raw payload is still stored
                    // on the body, null included.
                    byte level = (data != null && data.length > 0) ? data[0] : 0x00;
                    LevelCommand.LevelBody body = new LevelCommand.LevelBody(level);
                    body.data = data;
                    command = new LevelCommand(body);
                    command.opCodeSn = packet.opCodeSn;
                    break;
                case 29:
                    byte type = 0x00;
                    int blockCount = 0;
                    short blockMtu = 0;
                    // Fields are read only as far as the payload reaches. Byte 0 is the type,
                    // bytes 1 to 2 are the block MTU and bytes 3 to 6 are the block count. For
                    // example, a three-byte payload sets type and MTU and leaves the count at 0.
                    if (data != null && data.length > 0) {
                        type = data[0];
                        if (data.length >= 3) {
                            blockMtu = ByteUtils.bytesToShort(data[1], data[2]);
                        }
                        if (data.length >= 7) {
                            blockCount = ByteUtils.readInt(data, 3, 4);
                        }
                    }
                    LargeFileTransferOpParam op = new LargeFileTransferOpParam((byte) type, blockMtu, blockCount);
                    command = new DeviceInfoCommand(op);
                    command.opCodeSn = packet.opCodeSn;
                    break;
                case 30:
                    command = new SyncCommand();
                    command.opCodeSn = packet.opCodeSn;
                    break;
                case 32:
                    command = new FileNameCommand(new FileNameCommand.FileNameBody("", 0x00));
                    command.opCodeSn = packet.opCodeSn;
                    break;
            }
        } else {
            // A reply is matched to the request sent with the same device, opcode and sequence
            // number. Each case casts to its own command class, so the cache must hold that class
            // for the opcode.
            command = OperationCache.getInstance().operations.get(OperationCache.keyOf(device, cmd, packet.opCodeSn));
            switch (cmd) {
                case 27:
                    StartLargeFileTransferResponse response = new StartLargeFileTransferResponse();
                    // The transfer MTU is read from the first two bytes. With fewer bytes the
                    // response keeps its default.
                    if (data != null && data.length >= 2) {
                        response.transferMtu = ByteUtils.bytesToShort(data[0], data[1]);
                    }
                    if (command != null) {
                        ScheduleCommand cmd2 = (ScheduleCommand) command;
                        cmd2.status = packet.status;
                        cmd2.response = response;
                        command = cmd2;
                    } else {
                        // When no request is cached, an empty CRC with zero size and zero flag
                        // still lets the reply be returned as a ScheduleCommand.
                        ScheduleCommand cmd2 = new ScheduleCommand(new StartLargeFileTransferParam(new byte[0], 0x00, (short) 0x00));
                        cmd2.opCodeSn = packet.opCodeSn;
                        cmd2.status = packet.status;
                        cmd2.response = response;
                        command = cmd2;
                    }
                    break;
                case 28:
                    if (command != null) {
                        LevelCommand cmd2 = (LevelCommand) command;
                        command = cmd2;
                    } else {
                        LevelCommand.LevelBody body = new LevelCommand.LevelBody(0x00);
                        command = new LevelCommand(body);
                    }
                    command.opCodeSn = packet.opCodeSn;
                    command.status = packet.status;
                    ((LevelCommand) command).response = new CommonResponse();
                    break;
                // Only the sequence number and status are copied here; no response object is
                // attached.
                case 29:
                    if (command != null) {
                        DeviceInfoCommand cmd2 = (DeviceInfoCommand) command;
                        command = cmd2;
                    } else {
                        LargeFileTransferOpParam op = new LargeFileTransferOpParam((byte) 0x00, (short) 0x00, 0x00);
                        command = new DeviceInfoCommand(op);
                    }
                    command.opCodeSn = packet.opCodeSn;
                    command.status = packet.status;
                    break;
                case 30:
                    if (command != null) {
                        SyncCommand cmd2 = (SyncCommand) command;
                        command = cmd2;
                    } else {
                        command = new SyncCommand();
                    }
                    command.status = packet.status;
                    command.opCodeSn = packet.opCodeSn;
                    ((SyncCommand) command).response = new CommonResponse();
                    break;
                case 32:
                    if (command != null) {
                        FileNameCommand cmd2 = (FileNameCommand) command;
                        command = cmd2;
                    } else {
                        command = new FileNameCommand(new FileNameCommand.FileNameBody("", 0x00));
                    }
                    ((FileNameCommand) command).response = new CommonResponse();
                    command.opCodeSn = packet.opCodeSn;
                    command.status = packet.status;
                    break;
                default:
                    return null;
            }
        }
        return command;
    }

}
