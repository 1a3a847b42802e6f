/*
 * Declares command code 35, whose parameter is a text name written after one zero byte, with an
 * empty NameResponse as its reply type.
 */
package app.protocol.command.setting;

import c.c.e.packet.model.BaseParameter;
import c.c.e.packet.model.CommandWithParamAndResponse;
import c.c.e.packet.model.CommonResponse;

public class NameCommand extends CommandWithParamAndResponse<NameCommand.NameBody, NameCommand.NameResponse> {
    public NameCommand(NameBody nameBody) {
        // The command name passed here is the canonical, package-qualified class name rather than
        // the simple one.
        super(35, NameCommand.class.getCanonicalName(), nameBody);
    }

    public static class NameResponse extends CommonResponse {
    }

    public static class NameBody extends BaseParameter {
        public String nameText = "";

        public NameBody(String name) {
            this.nameText = name;
        }

        @Override
        public byte[] toBytes() {
            // First byte is left as 0, the name bytes follow: "abc" becomes 0,'a','b','c'.
            byte[] nameBytes = this.nameText.getBytes();
            // getBytes uses the platform default charset, so the byte count can exceed the
            // character count.
            byte[] bytes = new byte[(nameBytes.length + 1)];
            System.arraycopy(nameBytes, 0, bytes, 1, bytes.length - 1);
            return bytes;
        }
    }
}
