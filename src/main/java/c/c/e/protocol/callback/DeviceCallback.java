package c.c.e.protocol.callback;

/**
 * Empty marker type that declares no callbacks.
 */
public interface DeviceCallback {
}
