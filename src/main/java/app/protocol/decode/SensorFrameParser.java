/*
 * Decodes external flash control (0x1A) and external flash info (0xD6) packets and returns null
 * for any other opcode. For type 1 packets, 0x1A fields are read into an ExternalFlashIoCtrlParam,
 * and the op byte and flag decide which fields are present. That param is wrapped in a
 * ResetResponse or a ResetCommand depending on hasResponse, while 0xD6 yields a bare ResetAck. For
 * replies, the request cached in OperationCache under device, opcode and sequence number is looked
 * up and decides how the payload is read. For 0x1A the cached param's op and watchOp choose the
 * layout, and the decoded result is attached to that same cached object, which is then returned.
 */
package app.protocol.decode;

import android.bluetooth.BluetoothDevice;

import app.ble.parse.OperationCache;
import app.protocol.command.reset.ResetAck;
import app.protocol.command.reset.ResetCommand;
import app.protocol.command.reset.ResetResponse;
import c.c.e.packet.model.BasePacket;
import c.c.e.packet.model.CommandBase;
import app.sdk.protocol.packet.parameter.ExternalFlashIoCtrlParam;
import app.telvavio.response.ExternalFlashIOCtrlResponse;
import app.telvavio.response.ExternalFlashMsgResponse;
import c.c.e.protocol.parser.PacketParser;
import app.bluetooth.util.ByteUtils;

import java.nio.charset.StandardCharsets;

/**
 * Parses external flash control (0x1A) and external flash info (0xD6) packets.
 */
public class SensorFrameParser implements PacketParser {
    @Override
    public CommandBase parse(BluetoothDevice device, BasePacket basePacket) {
        int opCode = basePacket.opCode;
        if (opCode != 0xD6 && opCode != 0x1A) {
            return null;
        }

        byte[] paramData = basePacket.paramData;
        CommandBase command = null;

        // Command operation
        if (basePacket.type == 1) {

            if (opCode == 0x1A) {
                int op = -1;
                int flag = 0;
                // flag defaults to 0, which counts as even
                boolean isEvenNumber = true;
                byte[] fileData = new byte[0];
                int offset = 0;
                int size = 0;
                String filePath = null;
                short crc16 = 0;
                if (paramData != null && paramData.length > 0) {
                    // Byte 0 is the op, read unsigned. Byte 1 is the flag, and its low bit sets
                    // isEvenNumber. For example, flag 0x03 is odd, so isEvenNumber is false. A
                    // one-byte packet sets op but skips the switch, leaving every other field at
                    // its default.
                    op = ByteUtils.unsigned(paramData[0]);
                    if (paramData.length > 1) {
                        flag = paramData[1] & 0xFF;
                        isEvenNumber = (flag & 0x01) == 0;
                        switch (op) {
                            case 0:
                                // Layout for op 0: bytes 2-5 are the offset and bytes 6 onward are
                                // data. A 10-byte packet gives a 4-byte fileData. Fewer than 6 bytes
                                // leave offset 0 and fileData empty.
                                if (paramData.length >= 6) {
                                    offset = ByteUtils.readInt(paramData, 2, 4);
                                    if (paramData.length > 6) {
                                        fileData = new byte[paramData.length - 6];
                                        System.arraycopy(paramData, 6, fileData, 0, fileData.length);
                                    }
                                }
                                break;

                            case 8:
                                // The checksum is bytes 2 and 3. A packet of fewer than 4 bytes
                                // leaves crc16 at 0.
                                if (paramData.length >= 4) {
                                    byte[] crc16Bytes = new byte[2];
                                    System.arraycopy(paramData, 2, crc16Bytes, 0, crc16Bytes.length);
                                    crc16 = ByteUtils.bytesToShort(crc16Bytes[0], crc16Bytes[1]);
                                }
                                break;
                            case 1:
                            case 4:
                                // For ops 1 and 4, bytes 2-5 hold the offset and bytes 6-7 hold
                                // the size. A 6- or 7-byte packet yields the offset with size left
                                // at 0.
                                if (paramData.length >= 6) {
                                    offset = ByteUtils.readInt(paramData, 2, 4);
                                    if (paramData.length >= 8) {
                                        size = ByteUtils.readInt(paramData, 6, 2);
                                    }
                                }
                                break;
                            case 2:
                                // Op 2 reads its size and path only when the flag is odd. With an
                                // even flag, size stays 0 and filePath stays null. The path is
                                // decoded in the platform default charset and trimmed, and a
                                // decoding exception leaves filePath null.
                                if (!isEvenNumber && paramData.length >= 6) {
                                    size = ByteUtils.readInt(paramData, 2, 4);
                                    if (paramData.length > 6) {
                                        try {
                                            filePath = new String(paramData, 6, paramData.length - 6).trim();
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }
                                break;
                            case 11:
                                // Op 11 takes the path from byte 2 onward regardless of the flag.
                                if (paramData.length > 2) {
                                    try {
                                        filePath = new String(paramData, 2, paramData.length - 2).trim();
                                    } catch (Exception ignored) {
                                    }
                                }
                                break;
                            case 3:
                                // Op 3 reads a path only for flag values 1 through 5. Flag 0 or
                                // anything above 5 leaves filePath null, while watchOp below still
                                // records the flag.
                                if ((flag == 1 || flag == 2 || flag == 3 || flag == 4 || flag == 5) &&
                                        paramData.length > 2) {
                                    try {
                                        filePath = new String(paramData, 2, paramData.length - 2).trim();
                                    } catch (Exception ignored) {
                                    }
                                }
                                break;
                            case 5:
                                // Op 5 reads a path only with an odd flag. Ops not listed in this
                                // switch keep every default.
                                if (!isEvenNumber && paramData.length > 2) {
                                    try {
                                        filePath = new String(paramData, 2, paramData.length - 2).trim();
                                    } catch (Exception ignored) {
                                    }
                                }
                                break;
                        }
                    }
                }
                // 构造一些公共的值
                ExternalFlashIoCtrlParam commandParam = new ExternalFlashIoCtrlParam();
                commandParam.op = op;
                commandParam.flag = flag;
                // Which completion field the low flag bit feeds depends on op. Ops 0 and 1 set
                // isFinalData, and ops 2, 5, 6, 7 and 9 set isOpEnd. Op 3 stores the whole flag as
                // watchOp, which the 0x1A reply branch later switches on to decode the answer.
                switch (commandParam.op) {
                    case 0:
                    case 1:
                        commandParam.isFinalData = isEvenNumber;
                        break;
                    case 2:
                        commandParam.isOpEnd = isEvenNumber;
                        break;
                    case 3:
                        commandParam.watchOp = flag;
                        break;
                    case 5:
                    case 6:
                    case 7:
                    case 9:
                        commandParam.isOpEnd = isEvenNumber;
                        break;
                }
                commandParam.offset = offset;
                commandParam.size = size;
                commandParam.fileData = fileData;
                commandParam.filePath = filePath;
                commandParam.crc16 = crc16;
                // When hasResponse is 1 the param is wrapped in a ResetResponse. The 0x1A reply
                // branch casts its cached request to that type and reads its param.
                if (basePacket.hasResponse == 1) {
                    ResetResponse resetResponse = new ResetResponse(commandParam);
                    resetResponse.opCodeSn = basePacket.opCodeSn;
                    command = resetResponse;
                } else {
                    ResetCommand resetCommand = new ResetCommand(commandParam);
                    resetCommand.opCodeSn = basePacket.opCodeSn;
                    command = resetCommand;
                }
                return command;
            } else if (opCode == 0xD6) {
                // The 0xD6 command carries no fields, so paramData is ignored here.
                command = new ResetAck();
                command.opCodeSn = basePacket.opCodeSn;
                return command;
            }
        } else { // Response operation

            // Get the corresponding original request
            OperationCache cache = OperationCache.getInstance();
            // The request cached under this device, opcode and sequence number drives the decoding
            // below and receives the result.
            CommandBase operation = cache.operations.get(OperationCache.keyOf(device, opCode, basePacket.opCodeSn));

            if (opCode == 0x1A) {
                ResetResponse resetResponse;
                ExternalFlashIoCtrlParam commandParam = null;
                // The cast requires a cached 0x1A request to be a ResetResponse. Its param's op,
                // not the reply's first byte, chooses the layout. Without a cached request,
                // commandParam stays null and the fallback path further down is used.
                if (operation != null) {
                    resetResponse = (ResetResponse) operation;
                    commandParam = resetResponse.param;
                } else {
                    resetResponse = new ResetResponse(new ExternalFlashIoCtrlParam());
                }
                // 扩展的内容
                int op = 0;
                int size = 0;
                String filePath = null;
                String version = null;
                short crc16 = 0;
                if (paramData != null && paramData.length > 0) {
                    op = ByteUtils.unsigned(paramData[0]);
                    if (commandParam != null) {
                        switch (commandParam.op) {
                            case 0:
                                break;
                            case 1:
                                if (paramData.length > 1) {
                                    byte[] character = new byte[paramData.length - 1];
                                    System.arraycopy(paramData, 1, character, 0, character.length);
                                }
                                break;
                            case 4:
                                break;
                            case 3:
                                // With request op 3, the request's watchOp selects the decoding.
                                // Values 0 and 5 read a UTF-8 name from byte 1 onward, value 3
                                // reads a version string in the default charset, and any other
                                // value decodes nothing.
                                switch (commandParam.watchOp) {
                                    case 0x00:
                                    case 0x05:
                                        // 解析取出的文件name的 charset utf-8
                                        if (paramData.length > 1) {
                                            byte[] name = new byte[paramData.length - 1];
                                            System.arraycopy(paramData, 1, name, 0, name.length);

                                            try {
                                                filePath = new String(name, StandardCharsets.UTF_8).trim();
                                            } catch (Exception ignored) {
                                            }
                                        }
                                        break;
                                    case 0x03:
                                        if (paramData.length > 1) {
                                            byte[] name = new byte[paramData.length - 1];
                                            System.arraycopy(paramData, 1, name, 0, name.length);
                                            try {
                                                version = new String(name).trim();
                                            } catch (Exception ignored) {
                                            }
                                        }
                                        break;
                                }
                                break;
                            case 8:
                                // With request op 8, bytes 1-2 give the size, and a reply shorter
                                // than 3 bytes leaves it at 0.
                                if (paramData.length >= 3) {
                                    size = ByteUtils.readInt(paramData, 1, 2);
                                }
                                break;
                            case 11:
                                if (paramData.length >= 5) {
                                    // With request op 11, bytes 1-4 give the size and bytes 5-6
                                    // the checksum. A 5- or 6-byte reply yields the size with
                                    // crc16 left at 0.
                                    size = ByteUtils.readInt(paramData, 1, 4);
                                    if (paramData.length >= 7) {
                                        crc16 = ByteUtils.bytesToShort(paramData[5], paramData[6]);
                                    }
                                }
                                break;
                            case 12:
                                if (paramData.length >= 3) {
                                    size = ByteUtils.readInt(paramData, 1, 2);
                                }
                                break;
                        }
                    } else if (paramData.length > 1) {
                        // With no cached request, every byte after the first is taken as filePath
                        // in the default charset, without trimming.
                        byte[] result = new byte[paramData.length - 1];
                        System.arraycopy(paramData, 1, result, 0, result.length);
                        try {
                            filePath = new String(paramData, 1, result.length);
                        } catch (Exception ignored) {
                        }
                    }
                }
                // 构造响应
                ExternalFlashIOCtrlResponse response = new ExternalFlashIOCtrlResponse(op);
                response.size = size;
                response.filePath = filePath;
                response.version = version;
                response.crc16 = crc16;
                // The returned object is the cached request when one exists, and its sequence
                // number is overwritten with the packet's.
                resetResponse.response = response;
                resetResponse.status = basePacket.status;
                resetResponse.opCodeSn = basePacket.opCodeSn;
                return resetResponse;
            } else if (opCode == 0xD6) {
                // The 0xD6 reply fields are nested by length, so each field is read only when all
                // earlier fields fit. A packet shorter than 4 bytes leaves every field at 0.
                int flashSize = 0;
                int system = 0;
                int blockSize = 0;
                int sysStatus = 0;
                int fatSize = 0;
                int cluster = 0;
                int watchVersionCode = 0;
                String[] matchVersions = null;
                int receiveMtu = 0;
                int screenWidth = 0;
                int screenHeight = 0;
                if (paramData != null && paramData.length >= 4) {
                    // The layout is as follows. Bytes 0-3 hold flashSize, 4-7 system, 8 blockSize,
                    // 9 sysStatus, 10-11 fatSize, 12-13 cluster, 14-15 watchVersionCode and 16-17
                    // the version text length. The version text follows, then 2-byte receiveMtu,
                    // screenWidth and screenHeight.
                    flashSize = ByteUtils.readInt(paramData, 0, 4);
                    if (paramData.length >= 8) {
                        system = ByteUtils.readInt(paramData, 4, 4);
                        if (paramData.length >= 9) {
                            blockSize = paramData[8] & 0xFF;
                            if (paramData.length >= 10) {
                                sysStatus = paramData[9] & 0xFF;
                                if (paramData.length >= 12) {
                                    fatSize = ByteUtils.readInt(paramData, 10, 2);
                                    if (paramData.length >= 14) {
                                        cluster = ByteUtils.readInt(paramData, 12, 2);
                                        if (paramData.length >= 16) {
                                            watchVersionCode = ByteUtils.readInt(paramData, 14, 2);
                                            // 版本号列表
                                            if (paramData.length >= 18) {
                                                // Everything after the version text is positioned by
                                                // its declared length. For example, with versionLen
                                                // 5 the text is bytes 18-22 and receiveMtu is bytes
                                                // 23-24, which needs a length of at least 25. Then
                                                // screenWidth is bytes 25-26 and screenHeight is
                                                // bytes 27-28, which needs a length of at least 29.
                                                int versionLen = ByteUtils.readInt(paramData, 16, 2);
                                                // If the declared length runs past the data, the
                                                // list stays null. The three trailing checks then
                                                // fail too, because each needs even more bytes.
                                                if (paramData.length >= 18 + versionLen) {
                                                    try {
                                                        byte[] versionBytes = new byte[versionLen];
                                                        System.arraycopy(paramData, 18, versionBytes, 0, versionBytes.length);
                                                        // Text such as "1,2,3" is trimmed and split into
                                                        // three entries. A zero length gives an array
                                                        // holding one empty string.
                                                        matchVersions = new String(versionBytes).trim().split(",");
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        matchVersions = null;
                                                    }
                                                }
                                                if (paramData.length >= 18 + versionLen + 2) {
                                                    receiveMtu = ByteUtils.readInt(paramData, 18 + versionLen, 2);
                                                }
                                                if (paramData.length >= 18 + versionLen + 2 + 2) {
                                                    screenWidth = ByteUtils.readInt(paramData, 18 + versionLen + 2, 2);

                                                }
                                                if (paramData.length >= 18 + versionLen + 2 + 2 + 2) {
                                                    screenHeight = ByteUtils.readInt(paramData, 18 + versionLen + 2 + 2, 2);

                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // 通过 ResetAck 进行响应
                ResetAck resetAck;
                if (operation != null) {
                    // The cast requires a cached 0xD6 request to be a ResetAck. Otherwise a fresh
                    // ResetAck carries the reply.
                    resetAck = (ResetAck) operation;
                } else {
                    resetAck = new ResetAck();
                }
                ExternalFlashMsgResponse response = new ExternalFlashMsgResponse();
                response.flashSize = flashSize;
                response.system = system;
                response.blockSize = blockSize;
                response.sysStatus = sysStatus;
                response.cluster = cluster;
                response.fatSize = fatSize;
                response.matchVersions = matchVersions;
                response.watchVersionCode = watchVersionCode;
                response.receiveMtu = receiveMtu;
                response.screenWidth = screenWidth;
                response.screenHeight = screenHeight;

                resetAck.response = response;
                resetAck.status = basePacket.status;
                resetAck.opCodeSn = basePacket.opCodeSn;

                return resetAck;
            }
        }
        return null;
    }
}
