/*
 * Maps a drive index to its short display name by table lookup.
 */
package app.sdcard;

/**
 * Display names of the device's drives by index, as DeviceCallbackImpl.parseSdCards numbers them:
 * 0 USB (type 1), 1 and 2 the two SD cards (type 0), 3 flash (type 2), 4 second flash (type 3).
 */
public class SdCardHelper {
    public static final String[] CARD_NAMES = {"USB", "SD0", "SD1", "FLASH", "FLASH2"};

    public static String getCardName(int index) {
        // For example, 3 gives "FLASH", while -1 or 5 gives null.
        return index >= 0 && index < CARD_NAMES.length ? CARD_NAMES[index] : null;
    }
}
