/*
 * Concrete receiver that adds nothing to BaseFileReceiver's packet handling.
 */
package app.bluetooth.session;

public class FileReceiver extends BaseFileReceiver {

}
