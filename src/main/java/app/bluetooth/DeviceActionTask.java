/*
 * A queued connection event for one device that, when dispatched to the controller's callback,
 * updates the controller's target device. The action code is first mapped to a status. Status 1
 * handles a new connection: it pushes the address and id info known to the registry to the
 * BluetoothService and adopts the device if it is the active one. Any other status is reported
 * only when the device is the current target.
 */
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

    public DeviceActionTask(CallbackQueue callbackqueue, BluetoothDevice bluetoothdevice, int action)
    {
        super(null);
        device = bluetoothdevice;
        this.action = action;
    }

    @Override
    public void dispatch(ProfileCallback profilecallback)
    {
        BluetoothController.ControllerCallback owner = (BluetoothController.ControllerCallback) profilecallback;

        // Map the action to a connection status.
        int status;
        // Action 1 maps to 3, 2 maps to 1, and every other value maps to 0.
        if(action != 1) {
            if(action != 2) {
                status = 0;
            } else {
                status = 1;
            }
        } else {
            status = 3;
        }

        if(status == 1) {
            BluetoothController controller = owner.controller;
            BluetoothHelper helper = controller.helper;
            // Address and id writes happen only while the device is connected and the registry has
            // info for it.
            if(helper.bluetoothOp.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED) {
                DeviceInfo devInfo = controller.registry.getInfo(device);
                if (devInfo != null) {
                    String address;

                    // With SPP up the BLE address is written, otherwise the EDR address.
                    if (helper.bluetoothOp.isSppConnected(device)) {
                        address = devInfo.bleAddress;
                    } else {
                        address = devInfo.edrAddress;
                    }

                    if (BluetoothAdapter.checkBluetoothAddress(address)) {
                        BluetoothService service = controller.bluetoothService;
                        int addressType = devInfo.addressType;

                        if (device != null) {
                            // The write runs on the service executor, so dispatch returns before
                            // it finishes.
                            service.executor.submit(() -> {
                                service.writeAddress(device, addressType, address);
                            });
                        }
                    }

                    // Skipped only when vid and pid are both 0.
                    if ((devInfo.vid != 0) || (devInfo.pid != 0)) {
                        BluetoothService service = controller.bluetoothService;
                        int vid = devInfo.vid;
                        int pid = devInfo.pid;

                        if (device != null) {
                            service.executor.submit(() -> {
                                service.writeInfo(device, vid, vid, pid);
                            });
                        }
                    }
                }
            }

            BluetoothHelper current = owner.controller.helper;
            // The target changes only when the device is connected and is also the op's active
            // device.
            boolean inUse = current.bluetoothOp.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED;
            if (inUse) {
                inUse = DeviceUtils.sameAddress(current.bluetoothOp.getActiveDevice(), device);
            }

            if(inUse) {
                owner.controller.setTargetDevice(device);
            }
        } else {
            if (DeviceUtils.sameAddress(owner.controller.targetDevice, device)) {
                owner.controller.onConnectionStatusChanged(device, status);
                // In this branch status is 3 or 0: 0 clears the target after reporting it, and 3
                // keeps the target.
                if ((status == 2) || (status == 0)) {
                    owner.controller.setTargetDevice(null);
                }
            }
        }
    }
}
