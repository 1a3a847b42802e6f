/*
 * Sends the stored value as the whole one-byte parameter body.
 */
package app.sdk.protocol.packet.parameter;

import c.c.e.packet.model.BaseParameter;

public class SingleByteParam extends BaseParameter {
    public byte value;

    public SingleByteParam(byte value) {
        this.value = value;
    }

    @Override
    public byte[] toBytes() {
        return new byte[]{value};
    }
}
