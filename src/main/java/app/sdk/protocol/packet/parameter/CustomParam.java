/*
 * Wraps bytes supplied by the caller and sends them unchanged as the parameter body.
 */
package app.sdk.protocol.packet.parameter;

import c.c.e.packet.model.BaseParameter;
import app.bluetooth.util.ByteUtils;

public class CustomParam extends BaseParameter {
    public byte[] data;

    public CustomParam(byte[] data) {
        this.data = data;
    }

    @Override
    public byte[] toBytes() {
        // A null array is sent as zero bytes. Otherwise the same array is returned, so later
        // changes to it alter what is sent.
        return data == null ? new byte[0] : data;
    }

    @Override
    public String toString() {
        return "CustomParam{" +
                "data=" + (data == null ? "null" : ByteUtils.toHexLength(data,data.length)) +
                '}';
    }
}
