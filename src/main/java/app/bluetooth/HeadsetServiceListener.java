/*
 * Connects one stored device over the headset profile once the profile proxy is available, calling
 * the hidden connect method through reflection. Any reflection failure is printed and ignored, and
 * a proxy disconnect does nothing.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

import java.lang.reflect.Method;

public class HeadsetServiceListener implements BluetoothProfile.ServiceListener {

    public final BluetoothDevice device;

    public HeadsetServiceListener(BluetoothScanner scanner, BluetoothDevice device) {
        this.device = device;
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        // The cast sits outside the try, so a proxy that is not a headset throws instead of being
        // logged.
        BluetoothHeadset headset = (BluetoothHeadset) proxy;
        try {
            // The headset connect method is hidden, so it is called through reflection.
            final Method connect = headset.getClass().getDeclaredMethod("connect", BluetoothDevice.class);
            connect.setAccessible(true);
            connect.invoke(headset, device);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(int profile) {
    }
}
