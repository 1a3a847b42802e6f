/*
 * Declares command code 38 with a nested BlockRequest as its parameter and a nested BlockResponse
 * as its expected reply type. BlockRequest writes a flag byte, then a length byte, then the
 * payload.
 */
package app.protocol.command;

import c.c.e.packet.model.BaseParameter;
import c.c.e.packet.model.CommandWithParamAndResponse;
import c.c.e.packet.model.CommonResponse;

public class ReadBlockCommand extends CommandWithParamAndResponse<ReadBlockCommand.BlockRequest, ReadBlockCommand.BlockResponse> {
    public ReadBlockCommand(BlockRequest parameter) {
        super(38, ReadBlockCommand.class.getSimpleName(), parameter);
    }

    public static class BlockResponse extends CommonResponse {
        public BlockResponse(byte b, byte c) {
        }
    }

    public static class BlockRequest extends BaseParameter {
        public byte flagByte;
        public byte[] payload;

        public BlockRequest(byte flag, byte[] payload) {
            this.flagByte = flag;
            this.payload = payload;
        }

        @Override
        public byte[] toBytes() {
            // Two header bytes come before the payload, so flag 1 with payload {10,20,30} gives
            // [1,3,10,20,30].
            byte[] sizedBytes = new byte[(2 + this.payload.length)];
            sizedBytes[0] = this.flagByte;
            // Only the low 8 bits of the length are kept, so a 256-byte payload writes 0 here.
            sizedBytes[1] = (byte) this.payload.length;
            System.arraycopy(this.payload, 0, sizedBytes, 2, this.payload.length);
            return sizedBytes;
        }
    }

}
