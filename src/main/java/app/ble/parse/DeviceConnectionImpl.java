/*
 * Carries packets between the app and the watch. send encodes a packet and writes it through
 * BluetoothHelper.instance's GATT client. A command that expects a reply and has a callback is
 * kept in pending, with a timeout on the owner's main handler. The timeout resends the packet up
 * to MAX_RESEND times, then drops it and fails the callback with code 160. onDataReceived parses
 * the incoming bytes and passes every packet to the owner. It matches each reply to the first
 * pending packet with the same opCode and opCodeSn, and delivers it on the main thread.
 */
package app.ble.parse;

import android.bluetooth.BluetoothDevice;
import android.os.SystemClock;

import app.bluetooth.BluetoothHelper;
import app.bluetooth.buffer.PacketList;
import app.bt.handler.BaseWatchConnection;
import app.bt.parse.DeviceConnection;
import app.bluetooth.util.WatchLog;
import c.c.e.packet.PacketInfo;
import c.c.e.packet.model.BaseError;
import c.c.e.packet.model.BasePacket;
import c.c.e.packet.model.CommandBase;

import java.util.Iterator;

/**
 * Transport of the watch link: writes each packet as a frame through the helper's link, keeps the
 * packets that wait for a reply until the reply or the timeout, and turns received bytes into
 * packets for the owner.
 */
public class DeviceConnectionImpl implements DeviceConnection {
    private static final String TAG = "DeviceConnection";
    /**
     * A packet whose reply does not come in time is written again this many times before its
     * callback gets the timeout error.
     */
    public static final int MAX_RESEND = 2;

    public final BaseWatchConnection owner;
    /**
     * Sent packets waiting for their reply.
     */
    public final PacketList pending = new PacketList();

    public DeviceConnectionImpl(BaseWatchConnection owner) {
        this.owner = owner;
        // Registering here replaces any earlier listener of the owner. disconnect clears the field
        // only while it still points to this object.
        owner.dataListener = this;
    }

    @Override
    public void send(PacketInfo info) {
        BasePacket packet = info.basePacket;
        byte[] frame = ParseHelper.encodePacket(packet);
        if (frame == null) {
            // Every failure goes through fail, which reaches the callback on the main thread with
            // the packet's opCode attached.
            fail(info, 30, "Data conversion error.");
            return;
        }
        if (!write(info.device, frame)) {
            fail(info, 21, "The device is not connected.");
            return;
        }
        info.isSend = true;
        info.sendTime = SystemClock.uptimeMillis();
        // Only a command that asks for a response gets one back.
        if (info.callback != null && packet.type == 1 && packet.hasResponse == 1) {
            synchronized (pending) {
                pending.add(info);
            }
            // The delayed task keeps info. Once a reply has removed info from pending, the task
            // finds it missing and returns.
            owner.mainHandler.postDelayed(() -> onTimeout(info), info.timeoutMs);
        }
    }

    private boolean write(BluetoothDevice device, byte[] frame) {
        BluetoothHelper helper = BluetoothHelper.instance;
        return helper != null && helper.bluetoothOp.sendData(device, frame);
    }

    private void onTimeout(PacketInfo info) {
        synchronized (pending) {
            // The packet is missing if a reply already arrived or disconnect cleared the list. In
            // that case the timeout does nothing.
            if (!pending.contains(info)) {
                return;
            }
            // The remove-or-resend choice is made under the lock. The write itself happens outside
            // the lock so the socket call does not block onDataReceived.
            if (info.reSendCount >= MAX_RESEND) {
                pending.remove(info);
            }
        }
        if (info.reSendCount < MAX_RESEND) {
            info.reSendCount++;
            info.sendTime = SystemClock.uptimeMillis();
            WatchLog.warn(TAG, "no reply, resend " + info.reSendCount + " : " + info.basePacket);
            write(info.device, ParseHelper.encodePacket(info.basePacket));
            // Each resend arms a fresh timeout of the same length, which runs this method again.
            owner.mainHandler.postDelayed(() -> onTimeout(info), info.timeoutMs);
            return;
        }
        OperationCache.getInstance().remove(info.device, info.basePacket);
        fail(info, 160, "The device did not reply.");
    }

    private void fail(PacketInfo info, int code, String message) {
        BaseError error = new BaseError(code, message);
        error.opCode = info.basePacket == null ? 0 : info.basePacket.opCode;
        owner.replyOnMainThread(info.callback, error);
    }

    @Override
    public void onDataReceived(PacketInfo info) {
        BluetoothDevice device = info.device;
        // The owner sees every parsed packet, replies included, before any reply is matched to a
        // request.
        for (BasePacket packet : owner.parser.parse(info.recvData)) {
            owner.onDataReceived(device, packet);
            // Type 1 packets are device-initiated commands, never replies, so they skip matching.
            if (packet.type == 1) {
                continue;
            }
            PacketInfo request = null;
            synchronized (pending) {
                Iterator<PacketInfo> iterator = pending.iterator();
                while (iterator.hasNext()) {
                    PacketInfo item = iterator.next();
                    // Both the opcode and the sequence number must agree. For example, two waiting
                    // requests with opcode 7 and opCodeSn 3 and 4 are told apart by the sequence
                    // number alone.
                    if (item.basePacket.opCode == packet.opCode && item.basePacket.opCodeSn == packet.opCodeSn) {
                        iterator.remove();
                        request = item;
                        break;
                    }
                }
            }
            if (request == null) {
                continue;
            }
            CommandBase command = ParseHelper.packetToCommand(device, packet);
            OperationCache.getInstance().remove(device, packet);
            if (command == null) {
                fail(request, 30, "parse data failed.");
            } else {
                // The copy is effectively final so the lambda can capture it. Its callback is
                // non-null because only packets with a callback enter pending.
                PacketInfo answered = request;
                owner.mainHandler.post(() -> answered.callback.onReply(device, command));
            }
        }
    }

    @Override
    public void disconnect() {
        synchronized (pending) {
            pending.clear();
        }
        // Drops half-received bytes so the next connection's parse does not start mid-frame.
        owner.parser.buffer.clear();
        if (owner.dataListener == this) {
            owner.dataListener = null;
        }
    }
}
