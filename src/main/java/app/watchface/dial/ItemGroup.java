/*
 * Encodes one group of dial items as a binary record for DialBuilder.buildData, pointing each item
 * at its first image through the offset-table positions buildData computed. countFrames supplies
 * each item's frame count from its asset folder, and toBytes writes a 4-byte group head followed
 * by a 16-byte or 20-byte record per item.
 */
package app.watchface.dial;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.List;
import java.util.Map;

/**
 * Content of Group:
 * 1 byte marker 0x80
 * 1 byte item count
 * 2 byte zero
 * n item in the list order
 */
public class ItemGroup {
    public List<DialItem> items;
    /**
     * Joined with an item's position to form the keys looked up in the image index map; loadConfig
     * sets it to the config path.
     */
    public String prefix;
    /**
     * Start of this group's record in the built image, set by buildData for the group address
     * table.
     */
    public int offset;
    /**
     * When set, buildData uses it in place of the background item's picture.
     */
    public Bitmap background;

    public ItemGroup() {
        prefix = "";
    }

    /**
     * Counts entries in the item's asset folder, giving 1 when the folder is empty or cannot be
     * listed; the count is cast to a byte, so 300 entries would give 44.
     */
    public byte countFrames(String basePath, DialItem item) {
        byte count = 1;
        String path = basePath + item.path;
        String[] files = null;

        try {
            files = DialBuilder.assets.list(path);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (files == null || files.length==0) {
        } else {
            count = (byte) files.length;
        }
        Log.d("ParseItemFile", path + " count " + count);
        return count;
    }

    //Group: [+00]1 byte 0x80
    //Group: [+01]1 byte number of item
    //Item (big layout): [+00]1 byte type
    //Item: [+01]2 byte xPos
    //Item: [+03]2 byte yPos
    //Item: [+05]2 byte width
    //Item: [+07]2 byte height
    //Item: [+09]4 byte offset into the image offset table
    //Item: [+13]2 byte zero
    //Item: [+15]1 byte frame number
    //Item: [+16]1 byte frame width
    //Item: [+17]3 byte param
    public byte[] toBytes(String basePath, Map<String, Integer> indexPool, Map<Integer, Integer> offsetPool, boolean support12Pic, boolean bigItem) {
        // Item records are 16 bytes, or 20 when bigItem is set: 3 items give 3*16+4 = 52 or 3*20+4
        // = 64 bytes. Bytes 2 and 3 of the head stay zero.
        int extraItemBytes = 0;

        if (bigItem) {
            extraItemBytes = 4;
        } else {
            extraItemBytes = 0;
        }

        // A group with no items is just four zero bytes, without the 0x80 marker, which is why
        // both maps may be null here.
        if (items==null || items.isEmpty()) {
            return new byte[4];
        }

        int count = items.size();

        byte[] groupData = new byte[count * (16+extraItemBytes)+4] ;

        //Group head
        groupData[0] = (byte)0x80;
        groupData[1] = (byte)items.size();;
        int skip = 0;

        for (int i = 0; i < items.size(); i++) {
            DialItem item = items.get(i);

            if (!bigItem) {
                // Small layout: x, y, width and height take one byte each, keeping only the low 8
                // bits, so 300 becomes 44.
                skip = (16)*i;
                groupData[skip+4] = (byte)item.itemType;
                groupData[skip+5] = (byte) (item.x & 0xFF);
                groupData[skip+6] = (byte) (item.y & 0xFF);
                groupData[skip+7] = (byte) item.width;
                groupData[skip+8] = (byte) item.height;

                // Every position i needs an entry under prefix + i in indexPool and that index in
                // offsetPool; the value written is the position of the item's first image entry in
                // the offset table, not the image data offset.
                int entryOffset = offsetPool.get(indexPool.get(prefix + i));

                groupData[skip+9]  = (byte) ((entryOffset >> 24) & 0xFF);
                groupData[skip+10] = (byte) ((entryOffset >> 16) & 0xFF);
                groupData[skip+11] = (byte) ((entryOffset >> 8) &0xFF);
                groupData[skip+12] = (byte) (entryOffset  & 0xFF);

                groupData[skip+13] = 0;
                groupData[skip+14] = 0;
                groupData[skip+15] = countFrames(basePath, item);
                // Width of one position; a show_num of 0 throws here.
                groupData[skip+16] = (byte) (item.width / item.showNum);

                int para = item.para;

                // Type-4 items ignore their configured para and get 9 or 8 depending on
                // support12Pic.
                if (item.itemType == 4) {
                    if (support12Pic) {
                        para = 9;
                    } else {
                        para = 8;
                    }
                }

                // para is stored least significant byte first in three bytes, unlike the
                // big-endian offset.
                groupData[skip+17] = (byte) (para & 0xFF);
                groupData[skip+18] = (byte) ((para >> 8) & 0xFF);
                groupData[skip+19] = (byte) ((para >> 16) & 0xFF);
            } else {
                // Big layout: x, y, width and height each take 2 big-endian bytes, as in the
                // layout comment above, pushing the offset, frame count, position width and para 4
                // bytes later.
                skip = (16+extraItemBytes)*i;
                groupData[skip+4] = (byte)item.itemType;
                groupData[skip+5] = (byte) ((item.x>>8) &0xFF);
                groupData[skip+6] = (byte) (item.x & 0xFF);
                groupData[skip+7] = (byte) ((item.y>>8) &0xFF);
                groupData[skip+8] = (byte) (item.y & 0xFF);

                groupData[skip+9]  = (byte) ((item.width>>8) &0xFF);
                groupData[skip+10] = (byte) (item.width & 0xFF);

                groupData[skip+11]  = (byte) ((item.height >>8) &0xFF);
                groupData[skip+12] = (byte) (item.height & 0xFF);

                int entryOffset = offsetPool.get(indexPool.get(prefix + i));

                groupData[skip+13] = (byte) ((entryOffset >> 24) & 0xFF);
                groupData[skip+14] = (byte) ((entryOffset >> 16) & 0xFF);
                groupData[skip+15] = (byte) ((entryOffset >> 8) &0xFF);
                groupData[skip+16] = (byte) (entryOffset  & 0xFF);

                groupData[skip+17] = 0;
                groupData[skip+18] = 0;
                groupData[skip+19] = countFrames(basePath, item);
                groupData[skip+20] = (byte) (item.width / item.showNum);

                int para = item.para;

                if (item.itemType == 4) {
                    if (support12Pic) {
                        para = 9;
                    } else {
                        para = 8;
                    }
                }

                groupData[skip+21] = (byte) (para & 0xFF);
                groupData[skip+22] = (byte) ((para >> 8) & 0xFF);
                groupData[skip+23] = (byte) ((para >> 16) & 0xFF);
            }
        }

        return groupData;
    }
}
