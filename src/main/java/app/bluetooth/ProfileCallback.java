/*
 * Empty base type for the callbacks held in CallbackQueue.
 */
package app.bluetooth;

public abstract class ProfileCallback {
}
