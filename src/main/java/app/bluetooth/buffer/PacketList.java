package app.bluetooth.buffer;

import c.c.e.packet.PacketInfo;

import java.util.ArrayList;

/**
 * 包集合
 */

public class PacketList extends ArrayList<PacketInfo> {
}
