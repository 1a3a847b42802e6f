/*
 * Manages one FatFileSystem for the connected watch. createFileSystem builds it from the external
 * flash info cached in DeviceRegistry. When that info is missing, it sends a ResetAck command, and
 * a successful reply that carries a response calls createFileSystem again. destroyFileSystem tears
 * the instance down and clears the field, so the null check at the top of createFileSystem lets a
 * new one be built. In this class start destroys the file system and stop creates it.
 */
package app.session.fat;

import android.bluetooth.BluetoothDevice;

import app.ble.parse.BleController;
import app.bt.handler.BaseWatchConnection;
import app.bt.handler.RetryCallback;
import app.common.callback.InitCallback;
import app.common.callback.ProgressListener;
import c.c.e.protocol.callback.DeviceEventListener;
import c.c.e.packet.model.BaseError;
import c.c.e.packet.model.CommandBase;
import app.sdk.protocol.packet.bean.DeviceStatus;
import app.protocol.command.reset.ResetAck;
import app.telvavio.response.ExternalFlashMsgResponse;
import app.session.BaseSession;
import app.bluetooth.util.WatchLog;

import com.jieli.jl_fatfs.FatFileSystem;
import com.jieli.jl_fatfs.tool.PackResFormat;

public class FatSession extends BaseSession {
    /**
     * Set as soon as a FatFileSystem is constructed, before its init callback fires;
     * destroyFileSystem clears it again, including after an init failure.
     */
    public FatFileSystem fileSystem;

    public FatSession(BaseWatchConnection connection, BleController controller) {
        super(connection, controller);
    }

    @Override
    public void start() {
        destroyFileSystem();
    }

    @Override
    public void stop() {
        // This call passes a logging-only callback and no progress listener, so a non-zero
        // sysStatus makes creation fail with code 2.
        createFileSystem(new InitCallback() {
            @Override
            public void onInitOk() {
                WatchLog.debug(logTag, "createFatFileSystem >>>>>>>onInitOk ");
            }

            @Override
            public void onInitFailed(int code) {
                WatchLog.info(logTag, "createFatFileSystem >>>>>>>onInitFailed :: code = " + code);
            }
        }, null);
    }

    // 初始化一个文件系统
    public final void createFileSystem(InitCallback callback, ProgressListener listener) {
        // An existing instance makes this return at once, and the caller's callback is not
        // invoked.
        if (fileSystem != null) {
            return;
        }
        BluetoothDevice device = connection.connectedDevice;
        if (device == null) {
            if (callback != null) {
                callback.onInitFailed(21);
            }
            return;
        }
        DeviceStatus deviceCached = deviceStore.getEntry(device);
        ExternalFlashMsgResponse flashInfo = null;
        if (deviceCached != null) {
            flashInfo = deviceCached.extFlashMsg;
        }
        if (flashInfo == null) {
            // The recursion reads the registry again, so it reaches the else branch only if the
            // entry now holds extFlashMsg; otherwise another ResetAck is sent. A status-0 reply
            // whose response is null ends with no callback at all.
            connection.sendCommand(new ResetAck(), 2000, new RetryCallback(connection, 2000, new DeviceEventListener() {
                @Override
                public void onReply(BluetoothDevice device, CommandBase cmd) {
                    ResetAck resetAck = (ResetAck) cmd;
                    if (resetAck.status == 0) {
                        ExternalFlashMsgResponse response = resetAck.response;
                        if (response != null) {
                            createFileSystem(callback, listener);
                        }
                    } else {
                        if (callback != null) {
                            callback.onInitFailed(32);
                        }
                    }
                }

                @Override
                public void onError(BluetoothDevice device, BaseError error) {
                    if (callback != null) {
                        callback.onInitFailed(33);
                    }
                }
            }));
        } else {
            // A non-zero sysStatus is accepted only when a progress listener is supplied; for
            // example, sysStatus 1 with a null listener reports 2 and builds nothing.
            if (flashInfo.sysStatus != 0 && listener == null) {
                if (callback != null) {
                    callback.onInitFailed(2);
                }
                return;
            }
            fileSystem = new FatFileSystem(flashInfo.flashSize,
                    flashInfo.fatSize,
                    flashInfo.sysStatus,
                    flashInfo.matchVersions,
                    new FatBootstrap(this),
                    new InitCallback() {
                        @Override
                        public void onInitOk() {
                            if (callback != null) {
                                callback.onInitOk();
                            }
                            // After success the controller gets status 0. Device info of type 1
                            // then sets otaResource and passes the device to
                            // controller.onOtaResource; missing info leaves the flag unchanged.
                            controller.notifyStatus(0);
                            BluetoothDevice device = connection.connectedDevice;
                            if (deviceStore.getInfo(device) != null) {
                                otaResource = deviceStore.getInfo(device).type == 1;
                                WatchLog.info(logTag, "isOTAResource = " + otaResource);
                                if (otaResource) {
                                    controller.onOtaResource(device);
                                }
                            }
                        }

                        @Override
                        public void onInitFailed(int code) {
                            // Destroying first nulls fileSystem, so a later createFileSystem can
                            // retry; the failure code then goes to the caller and is also posted
                            // to the controller as an ErrorTask.
                            destroyFileSystem();
                            if (callback != null) {
                                callback.onInitFailed(code);
                            }
                            controller.post(controller.new ErrorTask(code));
                        }
                    }, listener);
        }
    }

    // 销毁文件系统
    public final void destroyFileSystem() {
        // The work is done on a local copy, and the field is cleared only after the internals have
        // been released.
        FatFileSystem fat = fileSystem;
        if (fat != null) {
            WatchLog.info("FatFileSystem", "destroy");
            if (!fat.c_4.isShutdown()) {
                fat.c_4.shutdownNow();
            }
            fat.e.clear();
            // An attached PackResFormat is destroyed and detached before the file system's own
            // destroy call.
            PackResFormat format = fat.i;
            if (format != null) {
                format.libDestroy(format.a);
                format.a = 0L;
                fat.i = null;
            }
            fat.libDestroy(fat.b);
            fat.b = 0L;
            fat.a = false;
            fileSystem = null;
        }
    }
}
