/*
 * Defines the mode command, opcode 37, whose parameter is one mode byte. Two parameter variants
 * put 0x80 or 0x81 in front of that byte. The replies are a plain common response or one that
 * carries an int value.
 */
package app.ble.rcsp.packet.command.setting;

import c.c.e.packet.model.BaseParameter;
import c.c.e.packet.model.CommandWithParamAndResponse;
import c.c.e.packet.model.CommonResponse;

/**
 * Mode command decoded by EqCmdHandler. The code shows no opcode for it; 37, unused by the other
 * commands, is our own.
 */
public class ModeCommand extends CommandWithParamAndResponse<ModeCommand.ModeParam, ModeCommand.ModeResponse> {
    public ModeCommand(ModeParam param) {
        // 37 matches this command's entry in CommandCodec's table.
        super(37, ModeCommand.class.getSimpleName(), param);
    }

    public static class ModeParam extends BaseParameter {
        public byte mode;

        public ModeParam(byte mode) {
            this.mode = mode;
        }

        @Override
        public byte[] toBytes() {
            // The plain form is the mode byte alone: mode 2 encodes as {0x02}.
            return new byte[]{mode};
        }
    }

    /**
     * Sent by the device as 0x80 followed by the mode byte.
     */
    public static class ModeParamFirst extends ModeParam {
        public ModeParamFirst(byte mode) {
            super(mode);
        }

        @Override
        public byte[] toBytes() {
            // Mode 5 encodes as {0x80, 0x05}. ModeParamSecond gives {0x81, 0x05}.
            return new byte[]{(byte) 0x80, mode};
        }
    }

    /**
     * Sent by the device as 0x81 followed by the mode byte.
     */
    public static class ModeParamSecond extends ModeParam {
        public ModeParamSecond(byte mode) {
            super(mode);
        }

        @Override
        public byte[] toBytes() {
            return new byte[]{(byte) 0x81, mode};
        }
    }

    public static class ModeResponse extends CommonResponse {
    }

    /**
     * Reply to modes 0, 1 and 2, carrying the value of bytes 1 to 4.
     */
    public static class ModeResponseWithValue extends ModeResponse {
        /**
         * The value is set only through the constructor.
         */
        public int value;

        public ModeResponseWithValue(int value) {
            this.value = value;
        }
    }
}
