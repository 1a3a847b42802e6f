/*
 * Serves as a generic decoder that maps a packet onto one of four command shapes, picked by a type
 * code from 0 to 3. For a reply (packet.type 0), a cached request's own type decides the shape.
 * For a command (packet.type 1), the code comes from hasResponse and from whether paramData is
 * present. The chosen shape is then filled from the packet, and type, sequence number and status
 * are set at the end. The one exception is the cached type 3 path, which returns early.
 */
package app.protocol.decode;

import android.bluetooth.BluetoothDevice;

import c.c.e.packet.model.BaseParameter;
import c.c.e.packet.model.BasePacket;
import c.c.e.packet.model.CommandBase;
import c.c.e.packet.model.CommandWithParam;
import c.c.e.packet.model.CommandWithParamAndResponse;
import c.c.e.packet.model.CommandWithResponse;
import c.c.e.packet.model.CommonResponse;
import app.ble.parse.OperationCache;
import app.ble.parse.ParseHelper;
import c.c.e.protocol.parser.PacketParser;
import app.bluetooth.util.ByteUtils;
import app.bluetooth.util.WatchLog;

public class GenericCmdHandler implements PacketParser {
    /**
     * This log tag does not match the class name.
     */
    private static final String TAG = "RcspCmdHandler";

    @Override
    public CommandBase parse(BluetoothDevice device, BasePacket packet) {
        CommandBase commandRemote = null;
        // Only type 0 packets are looked up in the cache, so a type 1 packet always gets a new
        // object.
        if (packet.type == 0) {
            commandRemote = OperationCache.getInstance().operations.get(OperationCache.keyOf(device, packet.opCode, packet.opCodeSn));
        }
        // 0: 无参数, 1: 带参数, 2: 带参数和回复, 3: 带回复
        int commandType;
        if (commandRemote != null) {
            commandType = commandRemote.type;
            WatchLog.info(TAG, " commandType:::: " + commandType);
        } else if (packet.type == 1) {
            // packet is CMD
            if (packet.hasResponse == 1) {
                // The four outcomes are: hasResponse 1 with payload gives 2, hasResponse 1 without
                // payload gives 3, hasResponse 0 with payload gives 1, and neither gives 0.
                if (packet.paramData != null) {
                    commandType = 2;
                } else {
                    commandType = 3;
                }
            } else {
                if (packet.paramData != null) {
                    commandType = 1;
                } else {
                    commandType = 0;
                }
            }
        } else if (commandRemote == null && packet.paramData != null){  //远端数据，但是没有找到
            // A reply with a payload but no cached request is logged as hex and dropped. If
            // encodePacket gives null, it is dropped without logging.
            byte[] bytes = ParseHelper.encodePacket(packet);
            if (bytes == null) {
                return null;
            } else {
                WatchLog.warn(TAG, " unknown data ::::::: " + ByteUtils.toHex(bytes));
                return null;
            }
        } else {
            // This branch is reached by a type 0 reply with no cached request and no payload, or
            // by a packet of any other type without payload. Both become a plain CommandBase.
            commandType = 0;
        }

        switch (commandType) {
            case 0:
                // A cached request of type 0 or 1 is not reused. A new object replaces it, built
                // from the packet alone.
                commandRemote = new CommandBase(packet.opCode, CommandBase.class.getSimpleName());
                break;
            case 1:
                BaseParameter parameter = new BaseParameter();
                parameter.xmOpCode = packet.xmOpCode;
                parameter.data = packet.paramData;
                commandRemote = new CommandWithParam(packet.opCode, CommandWithParam.class.getSimpleName(), parameter);
                break;
            case 3:
                CommonResponse response = new CommonResponse();
                response.xmOpCode = packet.xmOpCode;
                // A cached type 3 request gets its fields set directly and is returned at once,
                // skipping the common fill below. The response goes through setResponse.
                if (commandRemote != null) {
                    CommandWithResponse withResponse = (CommandWithResponse) commandRemote;
                    withResponse.type = commandType;
                    withResponse.opCodeSn = packet.opCodeSn;
                    withResponse.status = packet.status;
                    withResponse.setResponse(response);
                    return withResponse;
                }
                commandRemote = new CommandWithResponse(packet.opCode, CommandWithResponse.class.getSimpleName());
                ((CommandWithResponse) commandRemote).response = response;
                break;
            case 2:
                // A cached type 2 request only gets a new response and then falls through to the
                // common fill. The payload is not copied into its parameter.
                if (commandRemote != null) {
                    response = new CommonResponse();
                    response.xmOpCode = packet.xmOpCode;
                    ((CommandWithParamAndResponse) commandRemote).response = response;
                    // 不为空的话，填充常用字段后返回
                    break;
                } else {
                    parameter = new BaseParameter();
                    commandRemote = new CommandWithParamAndResponse(packet.opCode, CommandWithParamAndResponse.class.getSimpleName(), parameter);
                }
                // A new type 2 object copies xmOpCode and the payload into its parameter.
                if (packet.type == 1) {
                    parameter.xmOpCode = packet.xmOpCode;
                    parameter.data = packet.paramData;
                } else {
                    response = new CommonResponse();
                    response.xmOpCode = packet.xmOpCode;
                    ((CommandWithParamAndResponse) commandRemote).response = response;
                }
                break;
            // A cached request whose type lies outside 0 to 3 gives null.
            default:
                return null;
        }

        //填充 commandRemote 中一些常用字段
        commandRemote.type = commandType;
        commandRemote.opCodeSn = packet.opCodeSn;
        commandRemote.status = packet.status;
        return commandRemote;
    }
}
