/*
 * Contract for each decoder: turn a device's BasePacket into a CommandBase, or return null when
 * its opCode or data don't fit.
 */
package c.c.e.protocol.parser;

import android.bluetooth.BluetoothDevice;

import c.c.e.packet.model.BasePacket;
import c.c.e.packet.model.CommandBase;

public interface PacketParser {
    /**
     * 把基础数据封包解析成命令数据
     */
    CommandBase parse(BluetoothDevice device, BasePacket basePacket);
}
