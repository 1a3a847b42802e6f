/*
 * Turns a parsed BasePacket into a ReadBlockCommand, and accepts any opCode. A device-initiated
 * packet (type 1) becomes a new request built from the first parameter byte and the bytes after
 * the first two. Any other packet is a reply: it is matched to the pending command in
 * OperationCache by device, opCode and sequence number, and receives a BlockResponse built from
 * the first two parameter bytes.
 */
package app.protocol.decode;

import android.bluetooth.BluetoothDevice;

import app.protocol.command.ReadBlockCommand;
import c.c.e.packet.model.BasePacket;
import c.c.e.packet.model.CommandBase;
import app.ble.parse.OperationCache;
import c.c.e.protocol.parser.PacketParser;

public class DataPacketDecoder implements PacketParser {

    @Override
    public CommandBase parse(BluetoothDevice device, BasePacket basePacket) {
        CommandBase command = null;
        byte[] paramBytes = basePacket.paramData;
        // Two bytes are the minimum because both branches read paramBytes[0] and the reply branch
        // also reads paramBytes[1].
        if (paramBytes == null || paramBytes.length < 2) {
            return null;
        }

        if(basePacket.type == 1) {
            // For example, 5 parameter bytes give a 3-byte payload made of bytes 2 to 4, and
            // exactly 2 bytes give an empty payload.
            int len = paramBytes.length - 2;
            byte[] payload = new byte[len];
            System.arraycopy(paramBytes, 2, payload, 0, len);
            ReadBlockCommand.BlockRequest param = new ReadBlockCommand.BlockRequest(paramBytes[0],payload
                    );
           command = new ReadBlockCommand(param);
            if (basePacket.hasResponse == 0) {
                command.type = 1;
            }
            command.opCodeSn = basePacket.opCodeSn;
        }else {
            command = OperationCache.getInstance().operations
                    .get(OperationCache.keyOf(device, basePacket.opCode, basePacket.opCodeSn));
            // With no cached request, a placeholder with an empty payload is created so the reply
            // still has a command to carry it.
            if(command == null){
                ReadBlockCommand.BlockRequest param = new ReadBlockCommand.BlockRequest(paramBytes[0],
                        new byte[0]);
                command = new ReadBlockCommand(param);
            }
            ReadBlockCommand.BlockResponse response = new ReadBlockCommand.BlockResponse(paramBytes[0],paramBytes[1]);
            response.xmOpCode = basePacket.xmOpCode;
            command.status = basePacket.status;
            ((ReadBlockCommand)command).response = response;
        }
        return command;
    }

}
