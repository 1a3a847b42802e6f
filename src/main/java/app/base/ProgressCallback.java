/*
 * Callback pair that reports progress values and a final integer result.
 */
package app.base;

public abstract class ProgressCallback {
    public abstract void onComplete(int result);

    public abstract void onProgress(int progress);
}
