/*
 * Reports the start of a file system either as success or as failure with an int code.
 */
package app.common.callback;

/**
 * Outcome of starting a file system.
 */
public interface InitCallback {
    void onInitOk();

    void onInitFailed(int code);
}
