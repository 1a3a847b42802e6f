package app.error.state;

/**
 * Device state carried by the client events and the queued DeviceResultTask/DeviceStateTask; no
 * caller reads a member of it.
 */
public class DeviceState {
}
