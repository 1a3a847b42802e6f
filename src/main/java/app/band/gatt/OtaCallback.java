/*
 * Receives OTA results: onProgress gets the sent fraction, onFinish the final success flag.
 */
package app.band.gatt;

public abstract class OtaCallback {
    public abstract void onFinish(boolean success);

    public abstract void onProgress(float progress);
}
