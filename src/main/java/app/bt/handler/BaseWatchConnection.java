/*
 * Manages one active watch link. It tracks the current Bluetooth device and its DeviceConnection,
 * turns outgoing commands into packets with a rolling 0–255 sequence number, and routes incoming
 * packets to the shared CommandQueue. Received packets go through onDataReceived and are parsed
 * into commands. Each is then posted as a queue action, answered straight away, or used to update
 * the device's record in DeviceRegistry. An error raised with a listener reaches it on the main
 * thread; one with no listener goes to the queue's onParseError. switchDevice must set a device
 * and connection first, or sendCommand and sendPacket fail with error 21.
 */
package app.bt.handler;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.base.codec.CommandCodec;
import c.c.e.packet.PacketInfo;
import app.protocol.command.LocationCommand;
import app.protocol.command.reset.ResetAck;
import app.sdk.protocol.packet.command.target.TargetInfoCommand;
import c.c.e.packet.model.BaseError;
import c.c.e.packet.model.BasePacket;
import c.c.e.packet.model.CommandBase;
import app.sdk.protocol.packet.parameter.GetTargetInfoParam;
import app.sdk.protocol.packet.parameter.ShortValueParam;
import app.sdk.protocol.packet.bean.DeviceInfo;
import app.telvavio.response.ExternalFlashMsgResponse;
import app.telvavio.response.StatusResponse;
import app.sdk.protocol.packet.bean.DeviceStatus;
import app.ble.parse.CommandQueue;
import app.ble.parse.DeviceConnectAction;
import app.bt.parse.DeviceConnection;
import app.bt.parse.FrameParser;
import app.ble.parse.DeviceConnectionImpl;
import app.ble.parse.DeviceRegistry;
import app.ble.parse.DeviceSwitchAction;
import app.ble.parse.ExtFlashAction;
import app.ble.parse.OperationCache;
import app.ble.parse.PacketAction;
import app.ble.parse.PacketSequence;
import app.ble.parse.ParseHelper;
import app.ble.parse.ParsedDataAction;
import c.c.e.protocol.callback.DeviceCallback;
import c.c.e.protocol.callback.DeviceCallbackAdapter;
import c.c.e.protocol.callback.DeviceEventListener;
import app.bluetooth.util.DeviceUtils;
import app.bluetooth.util.WatchLog;

import java.util.Locale;

/**
 * 手表操作实现基类
 */
public abstract class BaseWatchConnection implements DeviceCallback {

    /**
     * The device that sends and incoming packets are checked against; null when no device is
     * current. In this code it changes only through switchDevice.
     */
    public BluetoothDevice connectedDevice;
    /**
     * Built by switchDevice for the current device and dropped when the device changes; sends fail
     * with error 21 while it is null.
     */
    public DeviceConnection connection;
    /**
     * The transport that takes the link's received bytes; set while a connection is open.
     */
    public DeviceConnection dataListener;
    /**
     * Reassembles received bytes into frames; kept across connections.
     */
    public final FrameParser parser = new FrameParser();
    /**
     * Shared registry of per-device info, status, external flash info and MTU.
     */
    public final DeviceRegistry deviceStore = DeviceRegistry.getInstance();
    /**
     * Posts listener errors to the main looper, so callers get them on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the listeners and takes every posted action and parse error.
     */
    public final CommandQueue commandQueue = new CommandQueue();

    /**
     * Reports an error for the current device through the queue, the same path replyOnMainThread
     * takes when no listener is given.
     */
    public static void dispatchError(BaseWatchConnection watchConnection, BaseError error) {
        watchConnection.commandQueue.onParseError(watchConnection.connectedDevice, error);
    }

    /**
     * 切换当前操作的蓝牙设备
     *
     * @param device 蓝牙设备
     */
    public final void switchDevice(BluetoothDevice device) {
        // A new device closes the old connection and pauses the calling thread 100 ms before
        // dropping it; switching to null leaves no connection at all.
        if (!DeviceUtils.sameAddress(connectedDevice, device)) {
            if (null != connection) {
                connection.disconnect();
                SystemClock.sleep(100);
                connection = null;
            }
            connectedDevice = device;
            if (null != device) {
                connection = new DeviceConnectionImpl(this);
            }
        } else if (null == connection) {
            connection = new DeviceConnectionImpl(this);
        }
    }

    /**
     * Without cached DeviceInfo the target info is requested with a 2000 ms timeout under
     * RetryCallback, and DeviceInfoCallback takes the reply. With cached info, connectMode 1 posts
     * a DeviceSwitchAction and any other value posts a DeviceConnectAction.
     */
    public final void loadDeviceInfo(BluetoothDevice device) {
        DeviceStatus deviceStatus = deviceStore.getEntry(device);
        DeviceInfo info = deviceStatus == null ? null : deviceStatus.deviceInfo;
        if (info == null) {
            WatchLog.error("Bluetooth_watch", "-getDeviceInfo-");
            TargetInfoCommand command = new TargetInfoCommand(new GetTargetInfoParam(-1));
            DeviceEventListener callback = new DeviceInfoCallback(this);
            sendCommand(command, 2000, new RetryCallback(this, 2000, callback));
        } else if (info.connectMode == 1) {
            commandQueue.post(new DeviceSwitchAction(commandQueue, device));
        } else {
            commandQueue.post(new DeviceConnectAction(commandQueue, device, true));
        }
    }

    @Override
    public void onDataReceived(BluetoothDevice device, BasePacket packet) {
        WatchLog.debug("Bluetooth_watch", String.format(
                Locale.getDefault(), "-receiveDataFromDevice- device = %s, packet = %s",
                DeviceUtils.format(device), packet
        ));
        // A null device is reported as error 29 against the current device, not the null one.
        if (device == null) {
            BaseError error = new BaseError(29, "param is error.");
            commandQueue.onParseError(connectedDevice, error);
            return;
        }
        // Packets from any device other than the current one are rejected with error 36, so only
        // the current device's data reaches the queue.
        if (!DeviceUtils.sameAddress(device, connectedDevice)) {
            BaseError error = new BaseError(36, "The device is not currently in use.");
            commandQueue.onParseError(connectedDevice, error);
            return;
        }
        int opCode = packet.opCode;
        boolean isCommand = packet.type == 1;
        CommandBase command = ParseHelper.packetToCommand(device, packet);
        // The parse error carries the packet's opcode so listeners can tell which exchange failed.
        if (command == null) {
            BaseError error = new BaseError(30, "parse data failed.");
            error.opCode = packet.opCode;
            commandQueue.onParseError(connectedDevice, error);
            return;
        }
        // Opcode 1 is queued whatever the packet type, before the command and reply branches are
        // reached.
        if (1 == opCode) {
            commandQueue.post(new ParsedDataAction(commandQueue, device, command));
            return;
        }
        if (isCommand) {
            // Command packets whose opcode is not in the command map are dropped without any error.
            if (CommandCodec.getCommandMap().containsKey(opCode)) {
                // An opcode 209 command is answered here: its value is stored as the device's MTU
                // and echoed in a StatusResponse, status 0 is set, and the reply goes out through
                // sendPacket. The command is then also posted as a PacketAction. With a null param
                // the reply still goes out with status 0 but no response.
                if (opCode == 209) {
                    LocationCommand cmd = (LocationCommand) command;
                    ShortValueParam shortParam = cmd.param;
                    if (null != shortParam) {
                        int mtu = shortParam.value;
                        deviceStore.setCommunicationMtu(device, mtu);
                        cmd.response = new StatusResponse(mtu);
                    }
                    cmd.status = 0;
                    sendPacket(cmd, null);
                }
                commandQueue.post(new PacketAction(commandQueue, device, command));
            }
        } else if (opCode == 214) {
            ResetAck ack = (ResetAck) command;
            ExternalFlashMsgResponse rsp = ack.response;
            if (rsp != null) {
                WatchLog.error("Bluetooth_watch", "getDevExtFlashMsg ok, response : " + rsp);
                DeviceStatus deviceStatus = deviceStore.getEntry(device);
                if (deviceStatus == null) {
                    deviceStatus = new DeviceStatus();
                }
                deviceStatus.extFlashMsg = rsp;
                deviceStore.putEntry(device, deviceStatus);
                commandQueue.post(new ExtFlashAction(commandQueue, device, rsp));
            }
        } else if (opCode == 209) {
            LocationCommand cmd = (LocationCommand) command;
            // Only a zero status that carries a response updates the stored MTU.
            if (cmd.status == 0) {
                StatusResponse response = cmd.response;
                if (null != response) {
                    deviceStore.setCommunicationMtu(device, response.status);
                }
            }
        }
    }

    /**
     * 分发回调事件
     *
     * @param listener 事件回调
     * @param error    事件内容
     */
    public final void replyOnMainThread(DeviceEventListener listener, BaseError error) {
        // With a listener the error is delivered later on the main thread; without one it goes to
        // the queue at once on the calling thread.
        if (listener != null) {
            mainHandler.post(() -> dispatchCallback(listener, error));
        } else {
            commandQueue.onParseError(connectedDevice, error);
        }
    }

    /**
     * Uses connectedDevice as it is when the posted task runs, not when the error was raised.
     */
    private void dispatchCallback(DeviceEventListener listener, BaseError error) {
        listener.onError(connectedDevice, error);
    }

    /**
     * A device with connectMode 1 that is already current triggers onConnected on the calling
     * thread right away, so a late listener still learns of it.
     */
    public void addListener(DeviceCallbackAdapter callback) {
        commandQueue.listeners.add(callback);
        if (connectedDevice != null) {
            DeviceInfo info = deviceStore.getInfo(connectedDevice);
            if (info != null && info.connectMode == 1) {
                callback.onConnected(connectedDevice);
            }
        }
    }

    /**
     * Restarts the command sequence numbers at 0.
     */
    public void resetState() {
        // The counter is a shared singleton, so this affects every command sent afterwards.
        PacketSequence.instance.counter = 0;
    }

    public void removeListener(DeviceCallbackAdapter callback) {
        if (callback != null) {
            commandQueue.listeners.remove(callback);
        }
    }

    /**
     * 执行指令
     *
     * @param command  指令内容
     * @param timeout  超时
     * @param callback 回调
     */
    public void sendCommand(CommandBase command, int timeout, DeviceEventListener callback) {
        // Checks run in order: null command (29), then no device, connection or link (21), then
        // packet conversion (30). Each failure goes through replyOnMainThread.
        if (command == null) {
            BaseError error = new BaseError(29, "Command is null.");
            replyOnMainThread(callback, error);
            return;
        }

        BluetoothDevice device = connectedDevice;
        if (device == null || connection == null || !DeviceUtils.isConnected(device)) {
            BaseError error = new BaseError(21, "The device is not connected.");
            error.opCode = command.opCode;
            replyOnMainThread(callback, error);
            return;
        }

        // The current counter becomes this command's sequence number. Example: 255 is used, the
        // counter becomes 256 and wraps to 0, so the next command gets 0.
        PacketSequence seq = PacketSequence.instance;
        int counter = seq.counter;
        seq.counter++;
        // 指令流水号从0-255
        if (seq.counter >= 256) {
            seq.counter = 0;
        }
        command.opCodeSn = counter;

        BasePacket packet = ParseHelper.commandToPacket(command, 1);
        if (packet == null) {
            BaseError error = new BaseError(30, "Data conversion error.");
            error.opCode = command.opCode;
            replyOnMainThread(callback, error);
            return;
        }

        OperationCache map = OperationCache.getInstance();
        int type = command.type;
        // Only type 2 and 3 commands are cached, keyed by device, opcode and sequence number.
        if (type == 2 || type == 3) {
            String key = OperationCache.keyOf(device, command.opCode, command.opCodeSn);
            map.operations.put(key, command);
        }

        PacketInfo info = new PacketInfo();
        info.device = device;
        info.type = 0;
        info.basePacket = packet;
        // The timeout is at least 100 ms: 0 becomes 100, and 2000 stays 2000.
        info.timeoutMs = Math.max(100, timeout);
        info.callback = callback;
        connection.send(info);
    }

    /**
     * Sends a reply packet. It assigns no sequence number, caches nothing and sets no timeout, and
     * any error goes to the queue's onParseError.
     */
    public void sendPacket(CommandBase command, DeviceEventListener listener) {
        if (command == null) {
            BaseError error = new BaseError(29, "Command is null.");
            replyOnMainThread(null, error);
            return;
        }
        BluetoothDevice device = connectedDevice;
        if (device == null || connection == null || !DeviceUtils.isConnected(device)) {
            BaseError error = new BaseError(21, "The device is not connected.");
            error.opCode = command.opCode;
            replyOnMainThread(null, error);
            return;
        }
        // The command keeps its own opCodeSn, as in the opcode 209 reply that echoes the received
        // command.
        BasePacket packet = ParseHelper.commandToPacket(command, 0);
        if (packet == null) {
            BaseError error = new BaseError(30, "Data conversion error.");
            error.opCode = command.opCode;
            replyOnMainThread(null, error);
            return;
        }
        PacketInfo packetInfo = new PacketInfo();
        packetInfo.device = device;
        packetInfo.type = 0;
        packetInfo.basePacket = packet;
        packetInfo.callback = null;
        connection.send(packetInfo);
    }
}
