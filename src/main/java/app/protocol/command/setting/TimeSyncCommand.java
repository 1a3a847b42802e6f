/*
 * Declares command code 34, whose parameter is an int time value and whose reply type is
 * TimeSyncResponse; both nested types are final.
 */
package app.protocol.command.setting;

import app.bluetooth.util.ByteUtils;
import c.c.e.packet.model.BaseParameter;
import c.c.e.packet.model.CommandWithParamAndResponse;
import c.c.e.packet.model.CommonResponse;

public final class TimeSyncCommand extends CommandWithParamAndResponse<TimeSyncCommand.TimeSyncBody, TimeSyncCommand.TimeSyncResponse> {
    public TimeSyncCommand(TimeSyncBody expectedTimeValueBody) {
        super(34, TimeSyncCommand.class.getSimpleName(), expectedTimeValueBody);
    }

    public static final class TimeSyncResponse extends CommonResponse {
        public TimeSyncResponse(int timeValue) {
        }
    }

    public static final class TimeSyncBody extends BaseParameter {
        public int timeValue;

        public TimeSyncBody(int expectedTimeValue) {
            this.timeValue = expectedTimeValue;
        }

        @Override
        public byte[] toBytes() {
            // The body is exactly the bytes ByteUtils.intToBytes produces for the value, with no
            // selector or length header.
            return ByteUtils.intToBytes(this.timeValue);
        }
    }
}
