/*
 * Command 36, which expects a response; its parameter is one op byte. CancelParam and EndParam fix
 * that byte for two of the steps, and the constructor passes the simple class name as the second
 * argument.
 */
package app.telvavio.command.setting;

import c.c.e.packet.model.BaseParameter;
import c.c.e.packet.model.CommandWithParamAndResponse;
import c.c.e.packet.model.CommonResponse;

/**
 * Code 36: reading a file from the device; the parameter's op byte says which step it is.
 */
public class ReadFileCommand extends CommandWithParamAndResponse<ReadFileCommand.Param, CommonResponse> {
    public ReadFileCommand(Param param) {
        super(36, ReadFileCommand.class.getSimpleName(), param);
    }

    public static class Param extends BaseParameter {
        public byte op;

        public Param(byte op) {
            this.op = op;
        }

        @Override
        public byte[] toBytes() {
            // The parameter bytes are the op byte alone.
            return new byte[]{op};
        }
    }

    /**
     * op 0x81: the read is cancelled.
     */
    public static class CancelParam extends Param {
        public CancelParam() {
            // -127 as a byte is 0x81.
            super((byte) -127);
        }
    }

    /**
     * op 0x80: the read has ended with result (0 = success).
     */
    public static class EndParam extends Param {
        public int result;

        public EndParam(int result) {
            // -128 as a byte is 0x80.
            super((byte) -128);
            this.result = result;
        }
    }
}
