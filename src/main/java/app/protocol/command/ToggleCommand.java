/*
 * Declares command code 33 with a one-byte ToggleBody parameter and a CommonResponse reply.
 * ToggleDefaultBody is the same body with its value fixed at 0.
 */
package app.protocol.command;

import c.c.e.packet.model.BaseParameter;
import c.c.e.packet.model.CommandWithParamAndResponse;
import c.c.e.packet.model.CommonResponse;

public class ToggleCommand extends CommandWithParamAndResponse<ToggleCommand.ToggleBody, CommonResponse> {
    public  ToggleCommand(ToggleBody body) {
        super(33, ToggleCommand.class.getSimpleName(), body);
    }

    public static class ToggleDefaultBody extends ToggleBody {
        public ToggleDefaultBody() {
            super((byte) 0);
        }
    }

    public static class ToggleBody extends BaseParameter {
        /**
         * Sent unchanged as the whole parameter.
         */
        public byte valueByte;

        public ToggleBody(byte value) {
            this.valueByte = value;
        }

        @Override
        public byte[] toBytes() {
            // The body is exactly one byte, the stored value as it is.
            return new byte[]{this.valueByte};
        }
    }

}
