/*
 * Decodes opcode 209 packets into LocationCommand objects. A type 1 packet becomes a new command
 * whose short parameter is an MTU. Any other type is treated as a reply: a StatusResponse is
 * attached to the cached request, or to a new command when none is cached. Other opcodes give
 * null.
 */
package app.protocol.decode;

import android.bluetooth.BluetoothDevice;

import app.protocol.command.LocationCommand;
import c.c.e.packet.model.BasePacket;
import c.c.e.packet.model.CommandBase;
import app.sdk.protocol.packet.parameter.ShortValueParam;
import app.telvavio.response.StatusResponse;
import app.sdk.protocol.packet.bean.DeviceStatus;
import app.ble.parse.DeviceRegistry;
import app.ble.parse.OperationCache;
import c.c.e.protocol.parser.PacketParser;
import app.bluetooth.util.ByteUtils;

public class DelayCmdHandler implements PacketParser {
    @Override
    public CommandBase parse(BluetoothDevice device, BasePacket packet) {
        if (packet.opCode != 209) return null;
        CommandBase command = null;
        byte[] data = packet.paramData;
        if (packet.type == 1) {
            // The MTU is chosen in three steps, and a later step overrides an earlier one. It
            // starts at 530, becomes the registered maxCommunicationMtu when the device has a
            // DeviceStatus, and becomes the first two payload bytes read by toUint16 when at least
            // two are present.
            int mtu = 530;

            DeviceRegistry repository = DeviceRegistry.getInstance();
            DeviceStatus deviceStatus = repository.getEntry(device);

            if (deviceStatus != null) {
                mtu = deviceStatus.maxCommunicationMtu;
            }
            if (data != null && data.length >= 2) {
                mtu = ByteUtils.toUint16(data[0], data[1]);
            }
            ShortValueParam param = new ShortValueParam(mtu);
            command = new LocationCommand(param);
            command.opCodeSn = packet.opCodeSn;
        } else {
            command = OperationCache.getInstance().operations.get(OperationCache.keyOf(device, packet.opCode, packet.opCodeSn));
            // The response is built with 530, and its status is overwritten only when the payload
            // has two or more bytes.
            StatusResponse response = new StatusResponse(530);
            if (data != null && data.length >= 2) {
                response.status = ByteUtils.toUint16(data[0], data[1]);
            }
            // A reused request keeps its own opCodeSn. Only a new command takes the packet's
            // sequence number. The cast relies on the cached entry being a LocationCommand.
            if (command != null) {
                LocationCommand cmd = (LocationCommand) command;
                cmd.status = packet.status;
                cmd.response = response;
                command = cmd;
            } else {
                ShortValueParam param = new ShortValueParam(530);
                command = new LocationCommand(param);
                command.opCodeSn = packet.opCodeSn;
                command.status = packet.status;
                ((LocationCommand) command).response = response;
            }
        }
        return command;
    }

}
