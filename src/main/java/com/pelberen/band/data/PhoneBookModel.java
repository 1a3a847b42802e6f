/*
 * Holds a contact and packs it into the fixed 64-byte record built by toBytes. Name length and
 * UTF-16 name bytes go in the first 32 bytes, and number length and number bytes from byte 32 on.
 * toBytes shortens the name and phoneNumber fields in place before encoding.
 */
package com.pelberen.band.data;

/**
 * 电话簿数据模型
 */
public class PhoneBookModel extends BaseData {

    public void setNumberID(int numberID) {
        this.numberID = numberID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public int getNumberID() {
        return numberID;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * 判断是否包含中文
     * @param str 要判断的字符串
     * @return 字节数大于字符数时为true
     */
    public boolean isContainChinese(String str) {

        // The byte count uses the platform default charset; under UTF-8 any non-ASCII character,
        // not only Chinese, makes the result true, so two Chinese characters give 6 bytes against
        // 2 chars.
        int strLength = str.getBytes().length;
        int length = str.length();

        if (strLength > length) {

            return true;
        }

        return false;
    }

    public byte[] toBytes() {
        byte[] result = new byte[64];
        try {
            // The truncation persists in the field: at most 15 chars, or 10 when multi-byte, so
            // the UTF-16 name takes at most 30 bytes and ends before offset 32.
            if (name.length() > 15) {
                name = name.substring(0, 15);
            }

            if (isContainChinese(name)) {
                if (name.length() > 10) {

                    name = name.substring(0, 10);
                }
            }

            if (phoneNumber.length() > 15) {
                phoneNumber = phoneNumber.substring(0, 15);
            }

            // The unicode charset writes a two-byte byte-order mark first, which the length fields
            // and the copy skip; "Ann" encodes to 8 bytes, so result[0] is 6 and the name fills
            // offsets 2 to 7.
            byte[] name_bytes = name.getBytes("unicode");
            byte[] number_bytes = phoneNumber.getBytes();
            // Lengths are little-endian, low byte first.
            result[0] = (byte) (name_bytes.length - 2);
            result[1] = (byte) ((name_bytes.length - 2) >> 8);
            result[32] = (byte) number_bytes.length;
            result[33] = (byte) (number_bytes.length >> 8);
            System.arraycopy(name_bytes, 2, result, 2, name_bytes.length - 2);
            System.arraycopy(number_bytes, 0, result, 34, number_bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null name or number ends in the catch, and the array is returned as filled so far.
        return result;
    }

    public int numberID;   //电话簿索引
    public String name;   //联系人名称
    public String phoneNumber;   //电话号码
}
