/*
 * Response holding a raw byte payload; toString prints it as hex and treats a null payload as
 * length 0.
 */
package app.telvavio.response;

import c.c.e.packet.model.CommonResponse;
import app.bluetooth.util.ByteUtils;

public class CustomParamResponse extends CommonResponse {
    public byte[] data;

    @Override
    public String toString() {
        return "CustomParam{" +
                "data=" + ByteUtils.toHexLength(data, data == null ? 0 : data.length) +
                '}';
    }
}
