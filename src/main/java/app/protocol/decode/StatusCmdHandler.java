package app.protocol.decode;

import android.bluetooth.BluetoothDevice;

import app.sdk.protocol.packet.command.target.TargetInfoCommand;
import c.c.e.packet.model.BasePacket;
import c.c.e.packet.model.CommandBase;
import app.sdk.protocol.packet.parameter.GetTargetInfoParam;
import app.sdk.protocol.packet.bean.DeviceInfo;
import app.ble.parse.OperationCache;
import app.ble.parse.ParseHelper;
import c.c.e.protocol.parser.PacketParser;
import app.bluetooth.util.ByteUtils;

/**
 * Turns opcode 3 packets into a TargetInfoCommand; any other opcode yields null.
 */
public class StatusCmdHandler implements PacketParser {
    @Override
    public CommandBase parse(BluetoothDevice device, BasePacket packet) {
        if (packet.opCode != 3) return null;
        byte[] data = packet.paramData;
        // In a type 1 packet the first four bytes give mask and an optional fifth byte gives the
        // flag. A payload shorter than four bytes leaves mask at 0, and one shorter than five
        // bytes leaves the flag at 0.
        if (packet.type == 1) {
            int flag = 0x00;
            int mask = 0;
            if (data != null && data.length >= 4) {
                byte[] maskBytes = new byte[4];
                System.arraycopy(data, 0, maskBytes, 0, maskBytes.length);
                mask = ByteUtils.bytesToInt(maskBytes);
            }
            if (data != null && data.length >= 5) {
                flag = data[4];
            }
            GetTargetInfoParam param = new GetTargetInfoParam(mask);
            param.flag = (byte) flag;
            TargetInfoCommand cmd = new TargetInfoCommand(param);
            cmd.opCodeSn = packet.opCodeSn;
            return cmd;
        }
        // The reply is parsed before the cached command is checked, so a cached command and the
        // fallback get the same DeviceInfo.
        CommandBase command = OperationCache.getInstance().operations.get(OperationCache.keyOf(device, packet.opCode, packet.opCodeSn));
        DeviceInfo response = new DeviceInfo();
        ParseHelper.parseTargetInfo(device, response, packet);
        if (command != null) {
            TargetInfoCommand cmd = (TargetInfoCommand) command;
            cmd.status = packet.status;
            cmd.response = response;
            return cmd;
        }

        // No request is cached under this device, opcode and sequence number, so a command with
        // zero mask and zero flag carries the reply.
        GetTargetInfoParam param = new GetTargetInfoParam(0);
        param.flag = 0x00;
        TargetInfoCommand cmd = new TargetInfoCommand(param);
        cmd.opCodeSn = packet.opCodeSn;
        cmd.status = packet.status;
        cmd.response = response;
        return cmd;
    }

}
