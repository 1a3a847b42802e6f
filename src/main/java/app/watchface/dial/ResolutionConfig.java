/*
 * Chooses the asset folder prefix for a screen size: 80x160, 135x240, 128x128 and 240x280 map to
 * folders of the same name, and 240x240 uses the _8 folder when versionD is 1. Any other size
 * leaves folderPrefix null.
 */
package app.watchface.dial;

import android.content.Context;

public class ResolutionConfig {
    public Context context;
    public String folderPrefix;

    public ResolutionConfig(Context context, int screenWidth, int screenHeight, int versionC, int versionD) {
        this.context = context;
        if (screenWidth == 80 && screenHeight == 160) {
            folderPrefix = "80x160/";
        } else if (screenWidth == 135 && screenHeight == 240) {
            folderPrefix = "135x240/";
        } else if (screenWidth == 240 && screenHeight == 240) {
            if (versionD == 1) {
                folderPrefix = "240x240_8/";
            } else {
                folderPrefix = "240x240/";
            }
        } else if (screenWidth == 128 && screenHeight == 128) {
            folderPrefix = "128x128/";
        } else if (screenWidth == 240 && screenHeight == 280) {
            folderPrefix = "240x280/";
        }
    }
}
