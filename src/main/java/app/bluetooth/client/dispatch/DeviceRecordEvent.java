package app.bluetooth.client.dispatch;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.client.event.ClientEventAdapter;
import app.error.state.DeviceState;

/**
 * 记录传输
 */
public class DeviceRecordEvent extends ListenerHub.ListenerEvent {


    final BluetoothDevice device;
    final DeviceState state;

    DeviceRecordEvent(ListenerHub hub, BluetoothDevice device, DeviceState state) {
        this.device = device;
        this.state = state;
    }

    @Override
    public void dispatch(ClientEventAdapter callback) {
        // This has the same fields as DeviceRecordChangedEvent but is routed to
        // onDeviceInfo, so the two are not interchangeable.
        callback.onDeviceInfo(device,state);
    }
}
