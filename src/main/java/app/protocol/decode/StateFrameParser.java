/*
 * Decodes opcodes 0x0C and 0x0D as commands. As replies it decodes 0x0C, 0x0D, 0x1F, 0x22 and
 * 0x23. Any opcode not handled in the current branch yields null. Each reply is attached to the
 * request cached in OperationCache under device, opcode and sequence number, or to a placeholder
 * command of the matching type when none is cached. Reply payloads are decoded only for 0x0C,
 * which gives a file count, and 0x22, which gives one byte.
 */
package app.protocol.decode;

import android.bluetooth.BluetoothDevice;

import app.ble.parse.OperationCache;
import app.protocol.command.setting.LightCommand;
import app.protocol.command.setting.NameCommand;
import app.protocol.command.setting.SyncResponse;
import app.protocol.command.setting.TimeSyncCommand;
import app.protocol.command.setting.VolumeCommand;
import c.c.e.packet.model.BasePacket;
import c.c.e.packet.model.CommandBase;
import c.c.e.packet.model.CommandWithParamAndResponse;
import c.c.e.packet.model.CommonResponse;
import app.sdk.protocol.packet.parameter.FileChunkParam;
import app.sdk.protocol.packet.parameter.SingleByteParam;
import app.sdk.protocol.packet.parameter.StartFileBrowseParam;
import app.telvavio.response.EmptyResponse;
import app.telvavio.response.StartFileBrowseResponse;
import c.c.e.protocol.parser.PacketParser;
import app.bluetooth.util.ByteUtils;
import app.sdcard.model.PathData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * Parses file browse (0x0C), single byte (0x0D), 0x1F, 0x22 and 0x23 packets.
 */
public class StateFrameParser implements PacketParser {
    @Override
    public CommandBase parse(BluetoothDevice device, BasePacket basePacket) {
        int opCode = basePacket.opCode;
        byte[] paramData = basePacket.paramData;

        CommandBase command = null;

        // Command operation
        if (basePacket.type == 1) {
            if (opCode == 0x0C) {
                PathData pathData = new PathData();
                // Empty or null paramData keeps a default PathData. Between 1 and 13 bytes throws
                // IllegalArgumentException with an empty message.
                if (paramData != null && paramData.length > 0) {
                    if (paramData.length >= 14) {
                        // The layout is read big-endian. Byte 0 is type, 1 is readNum, 2-3
                        // startIndex, 4-7 devHandler and 8-9 the path length in bytes, followed by
                        // 4-byte path entries.
                        ByteBuffer bb = ByteBuffer.wrap(paramData);
                        bb.order(ByteOrder.BIG_ENDIAN);
                        pathData = new PathData();
                        pathData.type = bb.get();
                        pathData.readNum = bb.get();
                        pathData.startIndex = bb.getShort();
                        pathData.devHandler = bb.getInt();
                        ArrayList<Integer> path = new ArrayList<>();
                        short size = bb.getShort();
                        // the counter advances by 4 for each int read
                        for (int i = 0; i < size && bb.remaining() >= 4; i += 4) {
                            path.add(bb.getInt());
                        }
                        pathData.path = path;
                    } else {
                        throw new IllegalArgumentException("");
                    }
                }
                VolumeCommand volumeCommand = new VolumeCommand(new StartFileBrowseParam(pathData));
                volumeCommand.opCodeSn = basePacket.opCodeSn;
                command = volumeCommand;
            } else if (opCode == 0x0D) {
                // Mode stays -1 when paramData is null or empty.
                byte mode = -1;
                if (paramData != null && paramData.length > 0) {
                    mode = paramData[0];
                }
                LightCommand lightCommand = new LightCommand(new SingleByteParam(mode));
                lightCommand.opCodeSn = basePacket.opCodeSn;
                command = lightCommand;
            }
        } else { // Response operation

            // Get the corresponding original request
            OperationCache cache = OperationCache.getInstance();
            CommandBase operation = cache.operations.get(OperationCache.keyOf(device, opCode, basePacket.opCodeSn));

            if (opCode == 0x0C) {
                StartFileBrowseResponse response = new StartFileBrowseResponse();
                int totalFile = 0;
                if (paramData != null) {
                    // The file count width follows the reply length. One byte is read unsigned,
                    // two bytes via toUint16 and four bytes via bytesToInt. Any other length, such
                    // as 3, leaves 0.
                    switch (paramData.length) {
                        case 1:
                            totalFile = ByteUtils.unsigned(paramData[0]);
                            break;
                        case 2:
                            totalFile = ByteUtils.toUint16(paramData[0], paramData[1]);
                            break;
                        case 4:
                            totalFile = ByteUtils.bytesToInt(paramData);
                            break;
                    }
                }
                response.totalFile = totalFile;
                // 通过 VolumeCommand 进行响应
                VolumeCommand volumeCommand;
                if (operation != null) {
                    // A cached VolumeCommand keeps its own opCodeSn. Only the placeholder below
                    // takes the packet's sequence number.
                    volumeCommand = (VolumeCommand) operation;
                    volumeCommand.status = (basePacket.status);
                    volumeCommand.response = (response);
                    return volumeCommand;
                } else {
                    volumeCommand = new VolumeCommand(new StartFileBrowseParam(new PathData()));
                    volumeCommand.opCodeSn = basePacket.opCodeSn;
                    volumeCommand.status = (basePacket.status);
                    volumeCommand.response = (response);
                    return volumeCommand;
                }
            } else if (opCode == 0x0D) {
                CommonResponse response = new CommonResponse();
                // 通过 LightCommand 进行响应
                LightCommand lightCommand;
                if (operation != null) {
                    lightCommand = (LightCommand) operation;
                    lightCommand.status = (basePacket.status);
                    lightCommand.response = (response);
                    return lightCommand;
                } else {
                    // The placeholder uses mode 255 when no 0x0D request is cached.
                    lightCommand = new LightCommand(new SingleByteParam((byte) 255));
                    lightCommand.opCodeSn = basePacket.opCodeSn;
                    lightCommand.status = (basePacket.status);
                    lightCommand.response = (response);
                    return lightCommand;
                }
            } else if (opCode == 0x1F) {
                SyncResponse syncResponse;
                // For 0x1F the reply payload is ignored, and an EmptyResponse is attached to the
                // cached SyncResponse or to a zero-valued placeholder.
                if (operation != null) {
                    syncResponse = (SyncResponse) operation;
                } else {
                    syncResponse = new SyncResponse(new FileChunkParam(0, (byte) 0, 0, false));
                }
                EmptyResponse response = new EmptyResponse();
                syncResponse.response = (response);
                syncResponse.status = basePacket.status;
                syncResponse.opCodeSn = basePacket.opCodeSn;
                return syncResponse;
            } else if (opCode == 0x22) {
                CommandWithParamAndResponse timeSyncCommand;
                if (operation != null) {
                    // The cached request must be a TimeSyncCommand, or the cast throws
                    // ClassCastException.
                    timeSyncCommand = (TimeSyncCommand) operation;
                } else {
                    timeSyncCommand = new TimeSyncCommand(new TimeSyncCommand.TimeSyncBody(0));
                }
                // The first byte is read when the reply carries one, else 0. Status and sequence
                // number are not copied for this opcode.
                TimeSyncCommand.TimeSyncResponse response = new TimeSyncCommand.TimeSyncResponse(
                        paramData != null && paramData.length > 0 ? paramData[0] : 0);
                timeSyncCommand.response = (response);
                return timeSyncCommand;
            } else if (opCode == 0x23) {
                NameCommand nameCommand;
                if (operation != null) {
                    // For 0x23 the payload is ignored. A placeholder with an empty name stands in
                    // when nothing is cached.
                    nameCommand = (NameCommand) operation;
                } else {
                    nameCommand = new NameCommand(new NameCommand.NameBody(""));
                }
                NameCommand.NameResponse response = new NameCommand.NameResponse();
                nameCommand.response = (response);
                nameCommand.status = basePacket.status;
                nameCommand.opCodeSn = basePacket.opCodeSn;
                return nameCommand;
            }
        }
        // This returns null when the opcode matches no branch above.
        return command;
    }
}
