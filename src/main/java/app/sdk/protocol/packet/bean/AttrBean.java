/*
 * Holds one attribute as a type byte plus raw data, and encodes it as a length byte, the type,
 * then the data. The length byte counts the type byte and the data.
 */
package app.sdk.protocol.packet.bean;

import app.bluetooth.util.ByteUtils;

public class AttrBean {
    public byte type;
    public byte[] data;


    public byte[] toBytes(){
        int length = data.length + 2;
        byte[] result = new byte[length];
        // Two data bytes give an array of 4 whose first byte is 3. The cast keeps only the low
        // eight bits, and a null data array throws above.
        result[0] = (byte) (length -1);
        result[1] =  type;
        System.arraycopy(data, 0, result, 2, data.length);
        return result;
    }

    @Override
    public String toString() {
        return  "AttrBean{" +
                "type=" + type +
                ", attrData=" + ByteUtils.toHexLength(data,data.length) +
                '}' ;
    }
}
