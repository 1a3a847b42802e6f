/*
 * Holds one watch-face item read from the config, its composed frames, and the image names found
 * in its asset folder.
 */
package app.watchface.dial;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class DialItem {
    public String path;
    public int x;
    public int y;
    public int itemType;
    public int showNum;
    public int width;
    public int height;
    public int para = 0;

    //Runtime use
    public List<Bitmap> frames;

    public DialItem() {
        frames = new ArrayList<>();
    }

    /**
     * Returns names 0.ext, 1.ext and so on, one per folder entry, taking the extension from the
     * first listed entry, so three PNG files give 0.png, 1.png, 2.png; folder files are expected
     * to be named by index from 0.
     */
    public final List<String> listFrames(String picPath){
        ArrayList<String> list = new ArrayList<>();
        try {
            String[] picList = DialBuilder.assets.list(picPath);
            // An empty folder leaves picPath itself as the only entry, which is why callers check
            // for basePath before joining.
            if (picList.length == 0){
                list.add(picPath);
            }
            int dotIndex = picList[0].lastIndexOf(".");
            String extension = picList[0].substring(dotIndex + 1);
            for (int picIndex = 0; picIndex < picList.length; picIndex++) {
            	list.add(picIndex + "." + extension);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
		return list;
    }
}
