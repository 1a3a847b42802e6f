/*
 * Builds the body of the update-system-info command from a function byte and a list of attribute
 * beans, each encoded by AttrBean.toBytes.
 */
package app.sdk.protocol.packet.parameter;

import app.sdk.protocol.packet.bean.AttrBean;
import c.c.e.packet.model.BaseParameter;
import java.util.ArrayList;
import java.util.List;

public class UpdateSysInfoParam extends BaseParameter {
    public byte function;
    public List<AttrBean> attrBeans;

    /**
     * The list is kept by reference, so changes made to it before toBytes runs are included in the
     * output.
     */
    public UpdateSysInfoParam(byte function, List<AttrBean> attrBeans) {
        this.attrBeans = attrBeans;
        this.function = function;
    }

    @Override
    public byte[] toBytes() {
        int sLength = 0;
        int offset = 0;
        ArrayList<byte[]> subDataToBytes = new ArrayList<>();
        // Each bean is encoded once and the arrays are kept, so the copy loop writes exactly the
        // bytes that were measured.
        for (AttrBean attrBean : attrBeans) {
            byte[] subData = attrBean.toBytes();
            subDataToBytes.add(subData);
            sLength = sLength + subData.length;
        }
        // Like AttrListParam, the function byte comes first and the joined bean encodings follow,
        // so two beans of 1 data byte each give 7 bytes. A null list throws.
        byte[] contentData = new byte[sLength + 1];

        contentData[offset] = function;
        offset++;
        // offset starts at 1, after the function byte, and grows by each encoding's length, ending
        // at contentData.length.
        for (byte[] subDatum : subDataToBytes) {
            System.arraycopy(subDatum, 0, contentData, offset, subDatum.length);
            offset = offset + subDatum.length;
        }
        return contentData;
    }

    @Override
    public String toString() {
        // The beans print through AttrBean.toString, which shows each type and its data in hex.
        return "UpdateSysInfoParam{" +
                "attrBeanList=" + attrBeans +
                ", function=" + function +
                "} " + super.toString();
    }
}
