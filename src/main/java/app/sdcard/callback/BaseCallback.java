package app.sdcard.callback;

/**
 * Marker of the objects that hold the watch connection for the card callbacks.
 */
public interface BaseCallback {
}
