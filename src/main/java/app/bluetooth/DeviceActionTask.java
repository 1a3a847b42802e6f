package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import app.sdk.protocol.packet.bean.DeviceInfo;

import app.connect.service.BluetoothService;
import app.bluetooth.util.DeviceUtils;

public class DeviceActionTask extends CallbackQueue.QueueCallback
{

    public final int action;
    public final BluetoothDevice device;

    public DeviceActionTask(CallbackQueue callbackqueue, BluetoothDevice bluetoothdevice, int i)
    {
        super(null);
        device = bluetoothdevice;
        action = i;
    }

    @Override
    public void dispatch(ProfileCallback profilecallback)
    {
        BluetoothDevice bluetoothdevice = device;
        BluetoothController.ControllerCallback upper = (BluetoothController.ControllerCallback) profilecallback;

        // Map the action to a connection status.
        int i;
        // Action 1 maps to status 3, action 2 to status 1, and anything else to 0.
        if(action != 1) {
            if(action != 2) {
                i = 0;
            } else {
                i = 1;
            }
        } else {
            i = 3;
        }

        // Status 1 writes the device's address and ids, then makes it the target if it is the
        // device in use.
        if(i == 1) {
            BluetoothController ctrl = upper.controller;
            BluetoothHelper hlp = ctrl.helper;
            if(hlp.bluetoothOp.getConnectionState(bluetoothdevice) == BluetoothProfile.STATE_CONNECTED) {
                DeviceInfo devInfo = ctrl.registry.getInfo(bluetoothdevice);
                if (devInfo != null) {
                    String s;

                    // When SPP is connected the BLE address is written; otherwise the classic
                    // address.
                    if (hlp.bluetoothOp.isSppConnected(bluetoothdevice)) {
                        s = devInfo.bleAddress;
                    } else {
                        s = devInfo.edrAddress;
                    }

                    // An invalid address skips the address write.
                    if (BluetoothAdapter.checkBluetoothAddress(s)) {
                        BluetoothService btSrv = ctrl.bluetoothService;
                        int p = devInfo.addressType;

                        if (bluetoothdevice != null) {
                            String finalS = s;
                            // Writes run on the service executor, not on the dispatching thread.
                            btSrv.executor.submit(() -> {
                                btSrv.writeAddress(bluetoothdevice, p, finalS);
                            });
                        }
                    }

                    // The id write is skipped only when both vendor and product ids are zero.
                    if ((devInfo.vid != 0) || (devInfo.pid != 0)) {
                        BluetoothService btSrv = ctrl.bluetoothService;
                        int p_s = devInfo.vid;
                        int p_r = devInfo.pid;

                        if (bluetoothdevice != null) {
                            btSrv.executor.submit(() -> {
                                btSrv.writeInfo(bluetoothdevice, p_s, p_s, p_r);
                            });
                        }
                    }
                }
            }

            BluetoothHelper current = upper.controller.helper;
            // The target changes only when the device is connected and is the one in use.
            boolean flag4 = current.bluetoothOp.getConnectionState(bluetoothdevice) == BluetoothProfile.STATE_CONNECTED;
            if (flag4) {
                flag4 = DeviceUtils.sameAddress(current.bluetoothOp.getActiveDevice(), bluetoothdevice);
            }

            if(flag4) {
                upper.controller.setTargetDevice(bluetoothdevice);
            }
        } else {
            // Other statuses only affect the current target; status 0 clears it after reporting,
            // and status 3 keeps it.
            if (DeviceUtils.sameAddress(upper.controller.targetDevice, bluetoothdevice)) {
                upper.controller.onConnectionStatusChanged(bluetoothdevice, i);
                if ((i == 2) || (i == 0)) {
                    upper.controller.setTargetDevice(null);
                }
            }
        }
    }
}
