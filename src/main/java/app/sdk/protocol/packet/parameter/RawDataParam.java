/*
 * Passes the stored array through as it is, including null, with no copy.
 */
package app.sdk.protocol.packet.parameter;

import c.c.e.packet.model.BaseParameter;

public class RawDataParam extends BaseParameter {
    public byte[] data;

    public RawDataParam(byte[] data) {
        this.data = data;
    }

    @Override
    public byte[] toBytes() {
        return data;
    }
}
