/*
 * Encodes a function byte followed by each attribute's length-type-data encoding, in list order,
 * with no count or terminator.
 */
package app.sdk.protocol.packet.parameter;

import app.sdk.protocol.packet.bean.AttrBean;
import c.c.e.packet.model.BaseParameter;
import java.util.ArrayList;
import java.util.List;

public class AttrListParam extends BaseParameter {
    public byte function;
    public List<AttrBean> attrBeans;

    public AttrListParam(byte function, List<AttrBean> attrBeans) {
        this.attrBeans = attrBeans;
        this.function = function;
    }

    @Override
    public byte[] toBytes(){
        int sLength = 0;
        int offset = 0;
        ArrayList<byte[]> subDataToBytes = new ArrayList<>();
        // The first pass encodes each bean and adds up the sizes, so the output array can be sized
        // exactly once.
        for (AttrBean attrBean : attrBeans) {
            byte[] subData = attrBean.toBytes();
            subDataToBytes.add(subData);
            sLength =sLength + subData.length;
        }
        // One extra byte holds the function. For example, beans with 2 and 3 data bytes encode to
        // 4 and 5 bytes, giving 10 in all. An empty list yields just the function byte, and a null
        // list throws.
        byte[] contentData = new byte[sLength + 1];

        contentData[offset] = function;
        offset++;
        for (byte[] subDatum : subDataToBytes) {
            System.arraycopy(subDatum, 0, contentData, offset , subDatum.length);
            offset = offset + subDatum.length;
        }
        return contentData;
    }
}
