/*
 * Declares an empty interface with no methods to implement.
 */
package app.bluetooth.client.callback;

public interface BaseListener {
}
