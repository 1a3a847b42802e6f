/*
 * Decodes packets into ModeCommand objects without checking the opcode. For a type 1 packet the
 * first payload byte picks the parameter class: -128 gives ModeParamFirst, -127 gives
 * ModeParamSecond, and anything else gives ModeParam with 0xff. Other types are replies matched
 * against the cached request. There, the request's own mode decides whether the response carries a
 * four-byte value.
 */
package app.protocol.decode;

import android.bluetooth.BluetoothDevice;

import app.ble.rcsp.packet.command.setting.ModeCommand;
import c.c.e.packet.model.BasePacket;
import c.c.e.packet.model.CommandBase;
import app.ble.parse.OperationCache;
import c.c.e.protocol.parser.PacketParser;
import app.bluetooth.util.ByteUtils;

public class EqCmdHandler implements PacketParser {
    @Override
    public CommandBase parse(BluetoothDevice device, BasePacket packet) {
        CommandBase command = null;
        if (packet.type == 1) {
            byte[] data = packet.paramData;
            ModeCommand.ModeParam param = null;
            // As signed bytes, -128 and -127 are 0x80 and 0x81. The second byte is taken only when
            // status is 0 and it exists, so a non-zero status yields 0.
            if (data != null && data.length > 0 && data[0] == -128) {
                byte level = (byte) 0x00;
                if (packet.status == 0 && data.length > 1) {
                    level = data[1];
                }
                param = new ModeCommand.ModeParamFirst(level);
            } else if (data != null && data.length > 0 && data[0] == -127) {
                byte type = (byte) 0x00;
                if (packet.status == 0 && data.length > 1) {
                    type = data[1];
                }
                param = new ModeCommand.ModeParamSecond(type);
            } else {
                param = new ModeCommand.ModeParam((byte) 0xff);
            }
            command = new ModeCommand(param);
            command.opCodeSn = packet.opCodeSn;
        } else {
            byte[] data = packet.paramData;
            CommandBase operation = OperationCache.getInstance().operations.get(OperationCache.keyOf(device, packet.opCode, packet.opCodeSn));
            if (operation != null) {
                command = (ModeCommand) operation;
                ModeCommand.ModeResponse response;
                // The mode comes from the cached request's parameter, not from the reply, and the
                // cast assumes that parameter is a ModeParam.
                byte mode = ((ModeCommand.ModeParam) ((ModeCommand) command).param).mode;
                // 模式 0、1、2 的回复带数值
                if (mode == 0
                        || mode == 1
                        || mode == 2) {
                    // The value is read from bytes 1 to 4 only with status 0 and at least five
                    // bytes. For example, a four-byte payload gives 0.
                    int intervalTime = (packet.status == 0 && data != null && data.length >= 5) ? ByteUtils.readInt(data, 1, 4) : 0;
                    response = new ModeCommand.ModeResponseWithValue(intervalTime);
                } else {
                    response = new ModeCommand.ModeResponse();
                }
                command.status = packet.status;
                command.opCodeSn = packet.opCodeSn;
                ((ModeCommand) command).response = response;
            } else {
                // With no cached request, the result has a null param and neither status nor
                // response is set.
                command = new ModeCommand(null);
                command.opCodeSn = packet.opCodeSn;
            }
        }
        return command;
    }

}
