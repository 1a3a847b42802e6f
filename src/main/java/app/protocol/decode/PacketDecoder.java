/*
 * Turns a received BasePacket into a command object for opcodes 7, 8 and 9, and returns null for
 * every other opcode. When packet.type is 1, the packet is read as a new command: its payload is
 * split into fixed fields, or into a head byte plus a TLV list, and wrapped with the packet's
 * opCodeSn. Otherwise the packet is read as a reply to opcode 7 or 8. The decoder looks up the
 * pending command in OperationCache by device, opcode and opCodeSn, fills in the status and
 * response, and builds a new command when none is cached.
 */
package app.protocol.decode;

import android.bluetooth.BluetoothDevice;

import app.ble.parse.OperationCache;
import app.ble.parse.ParseHelper;
import app.telvavio.response.SysInfoResponse;
import app.sdk.protocol.packet.command.sys.AttrUploadCommand;
import app.sdk.protocol.packet.command.sys.SysInfoCommand;
import app.sdk.protocol.packet.command.sys.UpdateSysInfoCommand;
import app.sdk.protocol.packet.parameter.AttrListParam;
import app.sdk.protocol.packet.parameter.GetSysInfoParam;
import app.sdk.protocol.packet.parameter.UpdateSysInfoParam;
import app.bluetooth.util.ByteUtils;
import c.c.e.packet.model.BasePacket;
import c.c.e.packet.model.CommandBase;
import c.c.e.packet.model.CommonResponse;
import c.c.e.protocol.parser.PacketParser;

import java.util.ArrayList;

public class PacketDecoder implements PacketParser {
    @Override
    public CommandBase parse(BluetoothDevice device, BasePacket packet) {
        // Set only in the opcode 7 branch.
        int mask;
        int opCode = packet.opCode;
        if (opCode == 7 || opCode == 8 || opCode == 9) {
            byte[] paramData = packet.paramData;
            // Stays -1 when the payload is null or empty.
            byte head = -1;
            if (packet.type == 1) {
                byte function = 0;
                if (opCode == 7) {
                    // Needs 5 bytes: a 1-byte function, then a 4-byte mask read from bytes 1 to 4.
                    // A null or shorter payload gives function 0 and mask 0.
                    if (paramData == null || paramData.length < 5) {
                        mask = 0;
                    } else {
                        byte[] maskBytes = new byte[4];
                        System.arraycopy(paramData, 1, maskBytes, 0, 4);
                        // Payload [3,b1,b2,b3,b4] gives function 3 and the mask
                        // ByteUtils.bytesToInt makes of b1 to b4; any bytes after the fifth are
                        // ignored.
                        mask = ByteUtils.bytesToInt(maskBytes);
                        function = paramData[0];
                    }
                    SysInfoCommand cmd = new SysInfoCommand(new GetSysInfoParam(function, mask));
                    cmd.opCodeSn = packet.opCodeSn;
                    return cmd;
                } else if (opCode == 8) {
                    byte[] tlvData = new byte[0];
                    if (paramData != null && paramData.length > 0) {
                        head = paramData[0];
                        // Everything after the head byte is TLV data: [2,x,y,z] gives head 2 and
                        // three TLV bytes, while [2] gives head 2 and an empty TLV array.
                        tlvData = new byte[(paramData.length - 1)];
                        if (tlvData.length > 0) {
                            System.arraycopy(paramData, 1, tlvData, 0, tlvData.length);
                        }
                    }
                    AttrUploadCommand cmd = new AttrUploadCommand(new AttrListParam(head, ParseHelper.parseTlvList(tlvData)));
                    cmd.opCodeSn = packet.opCodeSn;
                    return cmd;
                } else if (opCode == 9) {
                    // Same split as opcode 8, wrapped as an UpdateSysInfoCommand instead.
                    byte[] tlvData = new byte[0];
                    if (paramData != null && paramData.length > 0) {
                        head = paramData[0];
                        tlvData = new byte[(paramData.length - 1)];
                        if (tlvData.length > 0) {
                            System.arraycopy(paramData, 1, tlvData, 0, tlvData.length);
                        }
                    }
                    UpdateSysInfoCommand cmd = new UpdateSysInfoCommand(new UpdateSysInfoParam(head, ParseHelper.parseTlvList(tlvData)));
                    cmd.opCodeSn = packet.opCodeSn;
                    return cmd;
                }
            } else {
                // A reply: reuse the pending command if one is cached.
                OperationCache cache = OperationCache.getInstance();
                // The key joins device, opcode and sequence number, so a reply reuses only a
                // command with the same device, opcode and sequence number.
                CommandBase command = cache.operations.get(OperationCache.keyOf(device, opCode, packet.opCodeSn));
                if (opCode == 7) {
                    SysInfoResponse response = new SysInfoResponse();
                    // The payload is parsed only on status 0; any other status leaves the response
                    // as newly built.
                    if (packet.status == 0) {
                        ParseHelper.parseSysInfo(response, packet);
                    }
                    if (command != null) {
                        SysInfoCommand cmd = (SysInfoCommand) command;
                        // Updates the cached command in place and returns that same object.
                        cmd.status = packet.status;
                        cmd.response = response;
                        return cmd;
                    }
                    // No pending command: build a placeholder with function -1 and mask 255 so the
                    // caller still gets status and response.
                    SysInfoCommand cmd = new SysInfoCommand(new GetSysInfoParam((byte) -1, 255));
                    cmd.opCodeSn = packet.opCodeSn;
                    cmd.status = packet.status;
                    cmd.response = response;
                    return cmd;
                } else if (opCode == 8) {
                    // Opcode 8 replies carry no parsed payload, so the response is always a new
                    // CommonResponse.
                    CommonResponse response = new CommonResponse();
                    if (command != null) {
                        AttrUploadCommand cmd = (AttrUploadCommand) command;
                        cmd.status = packet.status;
                        cmd.response = response;
                        return cmd;
                    }
                    // Built with head -1 and an empty attribute list when no command is cached.
                    AttrUploadCommand cmd = new AttrUploadCommand(new AttrListParam((byte) -1, new ArrayList()));
                    cmd.opCodeSn = packet.opCodeSn;
                    cmd.status = packet.status;
                    cmd.response = response;
                    return cmd;
                }
            }
        }
        // Reached for other opcodes and for opcode 9 packets whose type is not 1.
        return null;
    }
}
