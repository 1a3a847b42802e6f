/*
 * Encodes a type byte and a subtype byte, then the payload if one is set. The payload is assigned
 * after construction.
 */
package app.sdk.protocol.packet.parameter;

import c.c.e.packet.model.BaseParameter;

public class TypedDataParam extends BaseParameter {
    public byte type;
    public byte subType;
    public byte[] payload;

    public TypedDataParam(byte type, byte subType) {
        this.type = type;
        this.subType = subType;
    }

    @Override
    public byte[] toBytes() {
        byte[] result;
        // A null or empty payload yields just the two header bytes; a 3-byte payload gives 5.
        if (payload == null || payload.length == 0) {
            result = new byte[]{type, subType};
        } else {
            result = new byte[payload.length + 2];
            result[0] = type;
            result[1] = subType;
            System.arraycopy(payload, 0, result, 2, payload.length);
        }
        return result;
    }
}
