/*
 * Decodes opCode 0x01 packets that carry raw setting data, and returns null for other opCodes. A
 * device-initiated packet (type 1) becomes a SetFlagRequest when hasResponse is 0 and a
 * SetFlagCommand otherwise; both wrap the parameter bytes and the xmOpCode in a RawDataParam. A
 * reply gets a CommonResponse with the packet's xmOpCode and status. That response is attached to
 * the SetFlagCommand pending in OperationCache, or to a new one with empty parameters.
 */
package app.protocol.decode;

import android.bluetooth.BluetoothDevice;

import app.protocol.command.flag.SetFlagCommand;
import app.protocol.command.flag.SetFlagRequest;
import c.c.e.packet.model.BasePacket;
import c.c.e.packet.model.CommandBase;
import c.c.e.packet.model.CommonResponse;
import app.sdk.protocol.packet.parameter.RawDataParam;
import app.ble.parse.OperationCache;
import c.c.e.protocol.parser.PacketParser;

public class SettingPacketDecoder implements PacketParser {

    @Override
    public CommandBase parse(BluetoothDevice device, BasePacket basePacket) {
        if (0x01 != basePacket.opCode)
            return null;

        byte[] data = basePacket.paramData;
        // paramData is passed on without a check, so a null or empty payload reaches RawDataParam
        // as it is.
        if (basePacket.type == 1) {
            if(basePacket.hasResponse == 0) {
                RawDataParam param = new RawDataParam(data);
                param.xmOpCode = basePacket.xmOpCode;
                SetFlagRequest command = new SetFlagRequest(param);
                command.opCodeSn = basePacket.opCodeSn;
                return command;
            }
            RawDataParam param = new RawDataParam(data);
            param.xmOpCode = basePacket.xmOpCode;
            SetFlagCommand command = new SetFlagCommand(param);
            command.opCodeSn = basePacket.opCodeSn;
            return command;
        }
        // The cached entry is cast to SetFlagCommand, so any request registered under this key
        // must be of that type.
        SetFlagCommand command = (SetFlagCommand) OperationCache.getInstance().operations
                .get(OperationCache.keyOf(device, basePacket.opCode, basePacket.opCodeSn));
        CommonResponse response = new CommonResponse();
        response.xmOpCode = basePacket.xmOpCode;
        if (command == null) {
            RawDataParam param = new RawDataParam(new byte[0]);
            command = new SetFlagCommand(param);
            command.opCodeSn = basePacket.opCodeSn;
            command.status = basePacket.status;
            command.response = response;
        } else {
            command.status = basePacket.status;
            command.response = response;
        }
        return command;
    }
}
