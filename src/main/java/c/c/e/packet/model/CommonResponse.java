/*
 * Base reply type; xmOpCode stays -1 unless a decoder copies it from the packet.
 */
package c.c.e.packet.model;

public class CommonResponse {
    public int xmOpCode = -1;

    @Override
    public String toString() {
        return "CommonResponse{" +
                "xmOpCode=" + xmOpCode +
                '}';
    }
}
