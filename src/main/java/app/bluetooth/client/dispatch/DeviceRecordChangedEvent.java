package app.bluetooth.client.dispatch;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.client.event.ClientEventAdapter;
import app.error.state.DeviceState;

/**
 * 记录的更新事件
 */
public class DeviceRecordChangedEvent extends ListenerHub.ListenerEvent {

    final BluetoothDevice device;
    final DeviceState state;

    DeviceRecordChangedEvent(ListenerHub hub, BluetoothDevice device, DeviceState state) {
        this.device = device;
        this.state = state;
    }

    @Override
    public void dispatch(ClientEventAdapter callback) {
        // Routed to onDeviceLinkState; swapping this with DeviceRecordEvent would send the
        // state to a different adapter method.
        callback.onDeviceLinkState(device,state);
    }
}
