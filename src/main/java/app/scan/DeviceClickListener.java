/*
 * Callback for a tapped scan row, given the row's device_mac and device_bt values.
 */
package app.scan;

public abstract interface DeviceClickListener {
    public abstract void onDeviceClick(String mac, String btMac);
}
