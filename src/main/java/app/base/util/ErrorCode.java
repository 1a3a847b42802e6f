/*
 * Maps an error code to a fixed English message, and builds a generic message for any code it does
 * not know.
 */
package app.base.util;

public class ErrorCode {

    /**
     * Text for an error code of the watch link; the texts are those the link's own errors carry.
     */
    public static String getDescription(int code) {
        switch (code) {
            case 4:
                return "The folder is not found.";
            // Codes 21 and 30 carry the same text that DeviceConnectionImpl uses when it fails a
            // send.
            case 21:
                return "The device is not connected.";
            case 29:
                return "param is error.";
            case 30:
                return "Data conversion error.";
            case 32:
                return "Device returned a bad status.";
            case 36:
                return "The device is not currently in use.";
            case 38:
                return "The flash storage is not found.";
            default:
                // Every unlisted code still gets a message: 7 gives "Error code 7.".
                return "Error code " + code + ".";
        }
    }
}
