/*
 * Sends an int as two bytes through ByteUtils.uint16ToBytes. Keeping it in an int lets it hold
 * values up to 65535 without sign handling.
 */
package app.sdk.protocol.packet.parameter;

import c.c.e.packet.model.BaseParameter;
import app.bluetooth.util.ByteUtils;

public class ShortValueParam extends BaseParameter {
    public int value;

    public ShortValueParam(int value) {
        this.value = value;
    }

    @Override
    public byte[] toBytes() {
        return ByteUtils.uint16ToBytes(value);
    }

}
