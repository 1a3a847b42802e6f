/*
 * A single boolean callback; false means the download ended without success.
 */
package band.listener;

/**
 * Told by the firmware downloader (OtaManager.callback) when a download ends.
 */
public interface OtaListener {
    void onDownloadFinished(boolean success);
}
