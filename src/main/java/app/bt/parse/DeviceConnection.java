/*
 * Declares the three calls a watch transport implements; disconnect ends the link that send and
 * onDataReceived work over.
 */
package app.bt.parse;

import c.c.e.packet.PacketInfo;

/**
 * The transport of one watch connection: frames go out with send, the link's received bytes come
 * in through onDataReceived.
 */
public interface DeviceConnection {
    void send(PacketInfo packetInfo);

    void onDataReceived(PacketInfo packetInfo);

    void disconnect();
}
