/*
 * Callback interface reporting progress as an int step and then completion.
 */
package app.sdcard.callback;

public interface ProgressListener {

    void onProgress(int step);

    void onDone();

}
