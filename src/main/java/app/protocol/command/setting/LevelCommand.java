/*
 * Declares command code 28, whose one-byte LevelBody parameter carries an int level, and which
 * expects a CommonResponse.
 */
package app.protocol.command.setting;

import c.c.e.packet.model.BaseParameter;
import c.c.e.packet.model.CommandWithParamAndResponse;
import c.c.e.packet.model.CommonResponse;

public class LevelCommand extends CommandWithParamAndResponse<LevelCommand.LevelBody, CommonResponse> {
    public LevelCommand(LevelBody levelBody) {
        super(28, LevelCommand.class.getSimpleName(), levelBody);
    }

    public static class LevelBody extends BaseParameter {
        public int levelValue;

        public LevelBody(int levelValue) {
            this.levelValue = levelValue;
        }

        @Override
        public byte[] toBytes() {
            // Only the low 8 bits are sent: 300 becomes 44, and 255 is sent as byte -1.
            return new byte[]{(byte) this.levelValue};
        }
    }
}
