/*
 * Encodes a phone-call request as a marker byte, followed by the number's bytes when there is a
 * number.
 */
package app.sdk.protocol.packet.parameter;

import android.text.TextUtils;
import c.c.e.packet.model.BaseParameter;

public class PhoneCallRequestParam extends BaseParameter {
    /**
     * type is printed by toString but never written by toBytes.
     */
    public int type;
    public String number;

    public PhoneCallRequestParam(String number) {
        this.number = number;
    }

    @Override
    public byte[] toBytes() {
        byte[] data;
        // TextUtils.isEmpty treats null and "" alike, and both give the single byte 0.
        if (TextUtils.isEmpty(number)) {
            data = new byte[]{0};
        } else {
            // Otherwise the marker 1 comes first, then the default-charset bytes, so "123" becomes
            // four bytes: 1 and then the three digit bytes.
            byte[] number_bytes = number.getBytes();
            data = new byte[number_bytes.length + 1];
            data[0] = 1;
            System.arraycopy(number_bytes, 0, data, 1, number_bytes.length);
        }
        return data;
    }

    @Override
    public String toString() {
        return "PhoneCallRequestParam{" +
                "type=" + type +
                ", number='" + number + '\'' +
                '}';
    }
}
