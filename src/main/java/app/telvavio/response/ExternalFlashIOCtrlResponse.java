/*
 * Response for an external flash IO control command. It stores a result code given at
 * construction, plus size, path, version and a 16-bit check value. toString prints the check value
 * as hex through its bytes and appends the base class text.
 */
package app.telvavio.response;

import c.c.e.packet.model.CommonResponse;
import app.bluetooth.util.ByteUtils;

public class ExternalFlashIOCtrlResponse extends CommonResponse {
    public int result;
    public int size;
    public String filePath;
    public String version;
    public short crc16;

    public ExternalFlashIOCtrlResponse(int result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "ExternalFlashIOCtrlResponse{" +
                "result=" + result +
                ", size=" + size +
                ", filePath='" + filePath + '\'' +
                ", version='" + version + '\'' +
                ", crc16=" + ByteUtils.toHex(ByteUtils.shortToBytes(crc16)) +
                '}' + " " + super.toString();
    }
}
