/*
 * Holds one shared, replaceable record of the connected band's features, read and reset through
 * the static DeviceFeatures.instance.
 */
package core.ble.sdk.api.connect;

/**
 * What the connected band reports it supports. dialSupport is set from the band's device-info
 * reply (F1 0A); 0 means the band has not reported dial support.
 */
public class DeviceFeatures {
    public static DeviceFeatures instance = new DeviceFeatures();

    public int dialSupport = 0;
}
