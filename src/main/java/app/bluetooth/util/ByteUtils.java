/*
 * Converts between bytes and other forms: big-endian ints and 16-bit values, uppercase hex text,
 * and per-bit arrays. All methods are static and keep no state. toHex builds on toHexLength,
 * readInt hands off to bytesToInt or toUint16, bytesToShort narrows toUint16's result, and
 * hexPairToByte turns each character into a bit string through hexDigitToBits before parsing.
 */
package app.bluetooth.util;

import android.text.TextUtils;

import java.util.Locale;

/**
 * 字节转换
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class ByteUtils {

    // Indexed by a nibble from 0 to 15, so callers must pass masked values; its uppercase letters
    // make toHexLength's output uppercase.
    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * 16进制表示: 大写
     *
     * @param bytes data
     * @return str
     */
    public static String toHex(byte[] bytes) {
        // A null array gives an empty string instead of throwing.
        if (null == bytes) {
            return "";
        }
        return toHexLength(bytes, bytes.length);
    }

    /**
     * 指定长度
     *
     * @param b     data
     * @param length 转换的字节数
     * @return hex str
     */
    public static String toHexLength(byte[] b, int length) {
        // length is a byte count from index 0, not an offset. Zero or less gives "", and more than
        // b.length throws.
        if (null == b) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Masking with 0xff before the shift keeps negative bytes from giving a negative
            // index: (byte) 0xA0 is -96, and -96 >> 4 is -6, while (0xA0 & 0xff) >> 4 is 10, which
            // picks 'A'. Each byte adds exactly two characters, so {0x1F, 0xA0} becomes "1FA0".
            builder.append(HEX_DIGITS[(b[i] & 0xff) >> 4]);
            builder.append(HEX_DIGITS[b[i] & 0x0f]);
        }
        return builder.toString().trim().toUpperCase(Locale.US);
    }

    /*-------------------Integer----------------------*/

    /**
     * Integer(4Byte) to byte(4Byte)
     *
     * @param value int value
     * @return byte data
     */
    public static byte[] intToBytes(int value) {
        byte[] bytes = new byte[4];
        // The most significant byte goes to index 0 (big-endian): 0x12345678 gives {0x12, 0x34,
        // 0x56, 0x78}, and negative values keep their two's-complement bytes, so -1 gives four
        // 0xFF bytes.
        bytes[3] = (byte) (value & 0xFF);
        bytes[2] = (byte) ((value >> 8) & 0xFF);
        bytes[1] = (byte) ((value >> 16) & 0xFF);
        bytes[0] = (byte) ((value >> 24) & 0xFF);
        return bytes;
    }

    /*-------------------short----------------------*/

    /**
     * int 截断为 byte
     *
     * @param value integer
     * @return byte value
     */
    public static byte intToByte(int value) {
        // Keeps only the low 8 bits, so 300 (0x12C) becomes 0x2C, which is 44.
        return (byte) value;
    }

    /**
     * short -> byte[]
     * <p>
     * short value = 321;
     * byte[] byteArray = shortToBytes(number);
     * <p>
     * [1, 65]
     *
     * @param value short value
     * @return byte[] array
     */
    public static byte[] shortToBytes(short value) {
        byte[] bytes = new byte[2];
        // Big-endian like intToBytes; -2 gives {0xFF, 0xFE}.
        bytes[1] = (byte) (value & 0xFF);
        bytes[0] = (byte) ((value >> 8) & 0xFF);
        return bytes;
    }

    public static int readInt(byte[] data, int start, int len) {
        int out = 0;
        // Only lengths 4 and 2 are decoded, both high byte first; any other len returns 0, and
        // start plus len must lie within data or the array access throws. Example: data {0x00,
        // 0x01, 0x02} with start 1 and len 2 gives 0x0102, which is 258.
        if (len == 4) {
            byte[] tmp = new byte[4];
            System.arraycopy(data, start, tmp, 0, len);
            out = bytesToInt(tmp);
        } else if (len == 2) {
            out = toUint16(data[start], data[start + 1]);
        }
        return out;
    }

    /**
     * 高位在前
     */
    public static int bytesToInt(byte[] bytes) {
        // Shorter arrays return 0; for longer ones only the first four bytes are read.
        if (bytes.length < 4) {
            return 0;
        }
        // Each byte is masked to 0..255 before shifting so that sign extension cannot spill into
        // higher bits; {0xFF, 0xFF, 0xFF, 0xFE} gives -2.
        int value = (bytes[0] & 0xFF) << 24;
        value |= (bytes[1] & 0xFF) << 16;
        value |= (bytes[2] & 0xFF) << 8;
        value |= bytes[3] & 0xFF;
        return value;
    }

    public static short bytesToShort(byte higher, byte low) {
        // The 0..65535 result is narrowed to short, so 0xFF and 0xFE give 65534, which becomes -2.
        return (short) toUint16(higher, low);
    }

    /*-------------------bits----------------------*/

    /**
     * 两个16进制字符转换为 byte
     *
     * @param hex1 first char
     * @param hex2 second char
     * @return byte out
     */
    public static byte hexPairToByte(char hex1, char hex2) {
        // Each digit becomes a four-character bit string, or an empty string if it is not a hex
        // digit, so invalid characters drop out of the result.
        String byte1 = hexDigitToBits(hex1);
        String byte2 = hexDigitToBits(hex2);

        String result = "";

        if (!TextUtils.isEmpty(byte1)) {
            result = byte1;
        }
        if (!TextUtils.isEmpty(byte2)) {
            result += byte2;
        }

        int len = result.length();
        byte out = 0;
        if (TextUtils.isEmpty(result)) {
            return out;
        }

        // Eight bits means both digits were valid; four means only one was, and that digit alone
        // becomes the value, so 'A' with 'z' gives 10.
        if (len == 4 || len == 8) {
            if (len == 8) {
                // A leading 1 marks a negative two's-complement byte: 'F' and 'E' give "11111110",
                // which parses to 254, and 254 - 256 is -2.
                out = result.charAt(0) == '0' ? (byte) Integer.parseInt(result, 2) : (byte) (Integer.parseInt(result, 2) - 256);
            } else {
                out = (byte) Integer.parseInt(result, 2);
            }
        }
        return out;
    }

    /**
     * 高位在前
     *
     * @param b data
     * @return out
     */
    public static byte[] byteToBitsMsb(byte b) {
        byte[] array = new byte[8];
        // Fills from the last index backwards, taking the lowest bit each time, so index 0 ends up
        // with the top bit: 0x05 gives {0,0,0,0,0,1,0,1}. Eight shifts only ever read the byte's
        // own eight bits, so the arithmetic shift on negative bytes does not change the result.
        for (int i = array.length - 1; i >= 0; i--) {
            array[i] = (byte) (b & 1);
            b = (byte) (b >> 1);
        }
        return array;
    }

    /**
     * 低位在前
     *
     * @param b data;
     * @return data
     */
    public static byte[] byteToBitsLsb(byte b) {
        byte[] array = new byte[8];
        // The same extraction, filled from the front, so index 0 holds the lowest bit: 0x05 gives
        // {1,0,1,0,0,0,0,0}.
        for (int i = 0; i < array.length; i++) {
            array[i] = (byte) (b & 1);
            b = (byte) (b >> 1);
        }
        return array;
    }

    public static String hexDigitToBits(char hex) {
        // Letters are accepted in either case; any other character leaves the empty string, which
        // hexPairToByte treats as a missing digit.
        String bits = "";
        if (hex == '0') {
            bits = "0000";
        } else if (hex == '1') {
            bits = "0001";
        } else if (hex == '2') {
            bits = "0010";
        } else if (hex == '3') {
            bits = "0011";
        } else if (hex == '4') {
            bits = "0100";
        } else if (hex == '5') {
            bits = "0101";
        } else if (hex == '6') {
            bits = "0110";
        } else if (hex == '7') {
            bits = "0111";
        } else if (hex == '8') {
            bits = "1000";
        } else if (hex == '9') {
            bits = "1001";
        } else if (hex == 'A' || hex == 'a') {
            bits = "1010";
        } else if (hex == 'B' || hex == 'b') {
            bits = "1011";
        } else if (hex == 'C' || hex == 'c') {
            bits = "1100";
        } else if (hex == 'D' || hex == 'd') {
            bits = "1101";
        } else if (hex == 'E' || hex == 'e') {
            bits = "1110";
        } else if (hex == 'F' || hex == 'f') {
            bits = "1111";
        }

        return bits;
    }

    /*-------------------UInt16----------------------*/

    public static int unsigned(byte value) {
        // Reads the byte as unsigned: (byte) 0xF0, stored as -16, gives 240.
        return value & 0x00ff;
    }

    /**
     * 大端模式转换
     *
     * @param higher bit(高位)
     * @param low    bit(低位)
     * @return 合并后数字
     */
    public static int toUint16(byte higher, byte low) {
        int value = 0;
        // Both parts are masked, so the result is always in 0..65535; 0x12 and 0x34 give 0x1234,
        // which is 4660.
        value += (higher & 0x00ff) << 8;
        value += (low & 0x00ff);
        return value;
    }

    /**
     * 十进制数值转换成大端模式
     *
     * @param value 数字
     * @return bytes
     */
    public static byte[] uint16ToBytes(int value) {
        byte[] bytes = new byte[2];
        // Bits above the low 16 are dropped, so 0x12345 gives {0x23, 0x45}, and toUint16 on those
        // two bytes gives back 0x2345.
        bytes[1] = (byte) (value & 0xFF);
        bytes[0] = (byte) ((value >> 8) & 0xFF);
        return bytes;
    }


}
