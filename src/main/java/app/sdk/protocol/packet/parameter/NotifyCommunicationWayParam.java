/*
 * Sends the communication way as a single byte.
 */
package app.sdk.protocol.packet.parameter;

import c.c.e.packet.model.BaseParameter;

public class NotifyCommunicationWayParam extends BaseParameter {
    public int way;

    public NotifyCommunicationWayParam(int way) {
        this.way = way;
    }

    @Override
    public byte[] toBytes() {
        // The cast keeps the low eight bits, so a way of 257 would be sent as 1.
        return new byte[]{(byte) way};
    }

    @Override
    public String toString() {
        return "NotifyCommunicationWayParam{" +
                "way=" + way +
                '}';
    }
}
