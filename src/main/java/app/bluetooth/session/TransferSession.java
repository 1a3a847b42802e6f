/*
 * Contract for a transfer session that reports whether it is running and can be cancelled with a
 * reason byte.
 */
package app.bluetooth.session;

public interface TransferSession {
    boolean isActive();
    void cancel(byte reason);
}
