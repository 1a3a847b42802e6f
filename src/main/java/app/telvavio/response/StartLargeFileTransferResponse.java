/*
 * Response to the large-file start command. FileSender reads transferMtu from it as the payload
 * size of each data packet.
 */
package app.telvavio.response;

import c.c.e.packet.model.CommonResponse;

public class StartLargeFileTransferResponse extends CommonResponse {
    public short transferMtu = 0x109;

    @Override
    public String toString() {
        return "StartLargeFileTransferResponse{" +
                "transferMtu=" + transferMtu +
                '}';
    }
}
