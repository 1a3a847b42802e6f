/*
 * Declares command code 32, whose parameter encodes a file name plus an optional three-digit time
 * suffix into bytes. Short names are sent as GBK. Names whose base and suffix exceed 8 GBK bytes
 * are sent in a longer form that holds both a UTF-16LE copy and a cut GBK copy. The reply is a
 * CommonResponse.
 */
package app.protocol.command.setting;

import c.c.e.packet.model.BaseParameter;
import c.c.e.packet.model.CommandWithParamAndResponse;
import c.c.e.packet.model.CommonResponse;

import java.io.UnsupportedEncodingException;

public class FileNameCommand extends CommandWithParamAndResponse<FileNameCommand.FileNameBody, CommonResponse> {
    public FileNameCommand(FileNameBody fileNameBody) {
        super(32, FileNameCommand.class.getSimpleName(), fileNameBody);
    }

    public static class FileNameBody extends BaseParameter {
        public String fileName;
        /**
         * Values above 0 add a suffix made of the last three digits; 0 or less adds none.
         */
        public int timeOffset;

        public FileNameBody(String fileName, int timeOffset) {
            this.fileName = fileName;
            this.timeOffset = timeOffset;
        }

        @Override
        public byte[] toBytes() {
            if (this.fileName == null || this.fileName.length() == 0) {
                return super.toBytes();
            }
            byte[] buffer;
            boolean longName = false;
            // Pads with zeros, then keeps the last three characters: 7 gives "0007" and then
            // "007", and 1234 gives "234".
            String paddedTime = "000" + this.timeOffset;
            String timeSuffix = paddedTime.substring(paddedTime.length() - 3);
            if (this.timeOffset <= 0) {
                timeSuffix = "";
            }
            try {
                // Splits at the last '.' so the suffix goes before the extension: "song.mp3" with
                // 7 gives "song007.mp3".
                int lastIndexOf = this.fileName.lastIndexOf(46);
                String baseName = lastIndexOf != -1 ? this.fileName.substring(0, lastIndexOf) : this.fileName;
                String extension = lastIndexOf != -1 ? this.fileName.substring(lastIndexOf) : "";
                String nameWithTime = baseName + timeSuffix + extension;
                // The 8-byte limit counts only the base and the suffix in GBK; "song007" is 7
                // bytes, so it stays short.
                if ((baseName + timeSuffix).getBytes("gbk").length > 8) {
                    longName = true;
                }
                if (longName) {
                    // Long names: "\U" + UTF-16LE name + "&&" + shortened GBK name.
                    byte[] unicodePrefix = new byte[]{92, 85};
                    byte[] nameWithTimeUnicodeBytes = nameWithTime.getBytes("UTF-16LE");
                    byte[] separator = new byte[]{38, 38};
                    byte[] extBytes = extension.getBytes("gbk");
                    byte[] timeBytes = timeSuffix.getBytes("gbk");
                    // The cut GBK base keeps 5 bytes when there is a suffix, so 5 plus the 3
                    // suffix bytes still make 8, or it keeps 8 bytes when there is no suffix.
                    byte[] nameGBKBytes = new byte[(this.timeOffset <= 0 ? 8 : 5)];
                    System.arraycopy(baseName.getBytes("gbk"), 0, nameGBKBytes, 0, nameGBKBytes.length);
                    byte[] gbkBytes = new byte[(nameGBKBytes.length + extBytes.length + timeBytes.length)];
                    System.arraycopy(nameGBKBytes, 0, gbkBytes, 0, nameGBKBytes.length);
                    System.arraycopy(timeBytes, 0, gbkBytes, nameGBKBytes.length, timeBytes.length);
                    System.arraycopy(extBytes, 0, gbkBytes, nameGBKBytes.length + timeBytes.length, extBytes.length);
                    System.out.println("name = " + this.fileName + "\tgbkName = " + new String(gbkBytes, "gbk") + "\tunicodeName = " + new String(nameWithTimeUnicodeBytes, "UTF-16LE") + "\t time = " + this.timeOffset);
                    buffer = new byte[(unicodePrefix.length + nameWithTimeUnicodeBytes.length + separator.length + gbkBytes.length)];
                    System.arraycopy(unicodePrefix, 0, buffer, 0, unicodePrefix.length);
                    System.arraycopy(nameWithTimeUnicodeBytes, 0, buffer, unicodePrefix.length, nameWithTimeUnicodeBytes.length);
                    System.arraycopy(separator, 0, buffer, unicodePrefix.length + nameWithTimeUnicodeBytes.length, separator.length);
                    System.arraycopy(gbkBytes, 0, buffer, unicodePrefix.length + nameWithTimeUnicodeBytes.length + separator.length, gbkBytes.length);
                } else {
                    buffer = nameWithTime.getBytes("GBK");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // Falls back to this fixed name in the platform default charset if an encoding is
                // unsupported.
                buffer = "default.mp3".getBytes();
            }
            // Adds two trailing zero bytes, so "song007.mp3" is 11 GBK bytes and is sent as 13.
            byte[] encode = new byte[(buffer.length + 2)];
            System.arraycopy(buffer, 0, encode, 0, buffer.length);
            return encode;
        }
    }
}
