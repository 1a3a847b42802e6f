/*
 * Builds a binary watch-face image from a JSON item list and image folders stored in the app's
 * assets, and can also render a preview bitmap. The constructor loads the config into one item
 * group and appends three groups with no items. setBackground may then supply a ready background.
 * buildData decodes each group's background and item frames, converts them to 16-bit pixels with
 * encodeBitmap, and lays out the images, an offset table, group records from ItemGroup.toBytes and
 * a group address table behind a 32-byte header. drawItems reads the same groups to paint one
 * picture per item position. The static asset manager set here is used by DialItem and ItemGroup,
 * so a builder must be constructed before their folder listings work.
 */
package app.watchface.dial;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialBuilder {
    /**
     * Item groups in build order; the config group, when it loads, comes first, followed by three
     * groups whose items are null.
     */
    public ArrayList<ItemGroup> groups;
    
    /**
     * Filled by buildData: image index to the byte position where that image's encoded data
     * starts. Indices run 0, 1, 2… with no gaps, which the offset-table loop relies on when it
     * reads keys 0 to size-1.
     */
    public HashMap<Integer, Integer> dataOffsets; 
    /**
     * Filled by buildData: image index to the byte position of its 4-byte entry in the offset
     * table; ItemGroup.toBytes writes these positions into item records.
     */
    public HashMap<Integer, Integer> indexOffsets;
    /**
     * Filled by buildData: group prefix plus item position, e.g. prefix + "0" for the background,
     * to the index of that item's first image.
     */
    public HashMap<String, Integer> imageIndexByName;
    /**
     * Static so DialItem and ItemGroup can list asset folders; the most recently constructed
     * builder sets it.
     */
    public static AssetManager assets;
    /**
     * Joined directly to item paths with no separator added, so it must carry its own trailing
     * separator if one is needed.
     */
    public String basePath;

    /**
     * loadConfig catches its own errors, so a bad config leaves only the three empty groups.
     */
    public DialBuilder(Context context, String basePath, String configPath) {
        groups = new ArrayList();

        dataOffsets = new HashMap<>();
        indexOffsets = new HashMap<>();
        imageIndexByName = new HashMap<>();

        assets = context.getAssets();
        this.basePath = basePath;

        try {
            loadConfig(configPath);
            // These groups have null items; buildData skips them for images and encodes each as
            // four zero bytes, but they still count in the group count and address table.
            groups.add(new ItemGroup());
            groups.add(new ItemGroup());
            groups.add(new ItemGroup());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Encodes a bitmap as a header followed by one big-endian RGB565 value per pixel, row by row.
     * With support12BitScreen the header is 10 bytes (width and height as 2 bytes each, then 16
     * and five zeros), otherwise 8 bytes (width and height as 1 byte each, then 16 and five
     * zeros). A 240x280 bitmap with the long header gives 240*280*2+10 = 134410 bytes.
     */
    public final byte[] encodeBitmap(Bitmap source, boolean support12BitScreen) {
        short pix;
        ByteBuffer media = ByteBuffer.allocate(source.getByteCount());
        source.copyPixelsToBuffer(media);

        byte[] encoded;

        if (support12BitScreen) {
            encoded = new byte[source.getHeight()*source.getWidth()*2+8+2];
        } else {
            encoded = new byte[source.getHeight()*source.getWidth()*2+8];
        }

        int index = 0;
        if (support12BitScreen) {
            encoded[index++] = (byte) ((source.getWidth()>> 8) & 0xFF);
            encoded[index++] = (byte) (source.getWidth()& 0xFF);
            encoded[index++] = (byte) ((source.getHeight()>>8) & 0xFF);
            encoded[index++] = (byte) (source.getHeight()& 0xFF);
            encoded[index++] = 16;
            encoded[index++]= 0 ;
            encoded[index++] = 0 ;
            encoded[index++] = 0 ;
            encoded[index++] = 0 ;
            encoded[index++] = 0 ;
        } else {
            // Single-byte dimensions wrap above 255; buildData picks this header only when both
            // sides are below 256.
            encoded[index++] = (byte) source.getWidth();
            encoded[index++] = (byte) source.getHeight();
            encoded[index++] = 16;
            encoded[index++]= 0 ;
            encoded[index++] = 0 ;
            encoded[index++] = 0 ;
            encoded[index++] = 0 ;
            encoded[index++] = 0 ;
        }

        for (int y = 0; y < source.getHeight(); y++) {
            for (int x = 0; x < source.getWidth(); x++) {
                int rgb = (source.getPixel(x, y));
                // Keeps the top 5 red, 6 green and 5 blue bits and drops alpha: white 0xFFFFFF
                // gives 0xFFFF, and 0x00FF00 gives 0x07E0.
                pix = (short)(((rgb & 0xF80000) >> 8)| ((rgb & 0x00FC00) >> 5) |((rgb & 0x0000F8) >> 3));
                byte h = (byte) (pix>>8);
                encoded[index++] = h;
                encoded[index++] = ((byte) (pix & 0xFF));
            }
        }
        return encoded;
    }

    /**
     * Assembles the whole image in a fixed 819,200-byte work buffer (8*16*256*25) and returns a
     * copy trimmed to the bytes written. Layout: 32-byte header, encoded images from byte 32, a
     * table of 4-byte big-endian image data offsets, one record per group, a 4-byte group count,
     * then each group's 4-byte record offset. The three lookup maps are rebuilt from scratch on
     * every call.
     */
    public byte[] buildData(boolean is24Hour, boolean isOTA,  int eepromVersion) {
        byte[] data = new byte[8*16*256*25];
        int index = 0;

        int[] offsets = new int[768];

        dataOffsets.clear();
        indexOffsets.clear();
        imageIndexByName.clear();

        int groupBaseOffset = 0;
        int itemDataOffset = 32;        //headerSize = 32, data start from index = 32

        // Set per group from its background size; the value left by the last group that has items
        // is what every group record is encoded with.
        boolean support12BitScreen = false;

        //drop the first item of type 19 from each group
        if (is24Hour) {
            // Changes groups in place, so each call with is24Hour drops one more type-19 item per
            // group while any remain.
            for (int i = 0; i < groups.size(); i++) {
                ItemGroup group = groups.get(i);
                if (group.items != null && group.items.size() != 0) {
                    for (int j = 0; j < group.items.size(); j++) {
                        DialItem testItem = group.items.get(j);
                        if (testItem.itemType == 19) {
                            group.items.remove(j);
                            break;
                        }
                    }
                }
            }
        }

        for (int i = 0; i < groups.size(); i++) {
            ItemGroup group = groups.get(i);

            if (group.items==null || group.items.size() == 0) {
                continue;
            }

            //First index is the background image
            Bitmap groupBackground = null;
            // A background given through setBackground takes priority over loading one from
            // assets.
            if (group.background==null) {
                DialItem backgroundItem = null;
                for (DialItem item : group.items) {
                    // The first item whose type is 0xFE supplies the background picture.
                    if (item.itemType == 0xFE) {
                        backgroundItem = item;
                        break;
                    }
                }
                //fall back to the first item
                if (backgroundItem == null) {
                    backgroundItem = group.items.get(0);
                }
                if (backgroundItem == null) {
                    Log.e("c", "can't find the backgournd item");
                } else {
                    Bitmap picture;
                    try {
                        picture = BitmapFactory.decodeStream(assets.open(basePath+backgroundItem.path));
                    } catch (Exception e) {
                        e.printStackTrace();
                        picture = null;
                    }
                    // Copies the decoded picture into an RGB_565 bitmap of the same size one pixel
                    // at a time; item frames are later cropped from this copy.
                    groupBackground = Bitmap.createBitmap(picture.getWidth(),picture.getHeight(),Bitmap.Config.RGB_565);
                    for(int w=0; w<picture.getWidth(); w++) {
                        for (int h=0; h<picture.getHeight(); h++) {
                            groupBackground.setPixel(w, h, picture.getPixel(w, h));
                        }
                    }
                }

            } else {
                groupBackground = group.background;
            }

            // A side of 256 or more cannot fit in one byte, so the long header is chosen: 240x240
            // keeps the short header, 240x280 switches to the long one.
            if(groupBackground.getWidth() >= 256 || groupBackground.getHeight() >= 256) {
                support12BitScreen = true;
            } else {
                support12BitScreen = false;
            }

            //Convert background to byte
            byte[] frameData = encodeBitmap(groupBackground, support12BitScreen);

            //Fill the background index/data
            offsets[index] = itemDataOffset;
            System.arraycopy(frameData, 0,data , itemDataOffset, frameData.length);
            dataOffsets.put(index, itemDataOffset);
            // Key prefix + "0" always points to the background image, so the group record for item
            // 0 refers to it whatever item 0 is.
            imageIndexByName.put(group.prefix+"0", index);
            offsets[index] = itemDataOffset;

            index++;

            itemDataOffset += frameData.length;

            // Starts at 1 because position 0 is represented by the background image.
            for (int j = 1; j < group.items.size(); j++) {
                DialItem item = group.items.get(j);

                // Frames from an earlier build are discarded before new ones are composed.
                item.frames.clear();

                //load images
                try {
                    List<String> imgs = item.listFrames(basePath + item.path);

                    // Width of one position: w 60 with show_num 2 gives 30, so position 1 is drawn
                    // at x + 30.
                    int subPicWidth = item.width / item.showNum;

                    // Frames are ordered by position, then by image: show_num 2 with 10 images
                    // gives 20 frames, the first 10 for position 0.
                    for (int k = 0; k < item.showNum; k++) {
                        for (int p = 0; p < imgs.size(); p++) {
                            try {
                                String picPath = "";
                            	if (imgs.get(p).contains(basePath)) {
                            		picPath = imgs.get(p);
                            	} else {
                            		picPath = basePath + item.path + "/" + imgs.get(p);
                            	}
                            	
                                Bitmap picture  = BitmapFactory.decodeStream(assets.open(picPath));

                                //Draw background image and item image to a new bitmap
                                int itemX = item.x + k * subPicWidth;
                                int itemY = item.y;

                                // Each frame is the background region under the picture with the
                                // picture drawn over it; a region reaching past the background's
                                // edges throws, and only that frame is dropped.
                                Bitmap background = Bitmap.createBitmap(groupBackground, itemX, itemY, picture.getWidth(), picture.getHeight());
                                Bitmap composeImage = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.RGB_565);
                                Canvas canvas = new Canvas(composeImage);
                                canvas.drawBitmap(background, 0, 0, null);
                                canvas.drawBitmap(picture, 0, 0, null);
                                item.frames.add(composeImage);
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Records the index the item's first frame is about to receive in the loop below.
                imageIndexByName.put(group.prefix + j, index);

                for (int k = 0; k < item.frames.size(); k++) {
                    frameData = encodeBitmap(item.frames.get(k), support12BitScreen);
                    offsets[index] = itemDataOffset;
                    System.arraycopy(frameData, 0,data , itemDataOffset, frameData.length);
                    dataOffsets.put(index, itemDataOffset);

                    index++;
                    itemDataOffset += frameData.length;
                }
            }
        }

        // Images end here, and the offset table starts.
        groupBaseOffset = itemDataOffset;

        // Writes one big-endian data offset per image, in index order, and remembers where each
        // entry sits for the group records.
        for (int i = 0; i < dataOffsets.size(); i++) {
            int v = dataOffsets.get(i);
            indexOffsets.put(i, groupBaseOffset);
            data[groupBaseOffset]   = (byte) ((v >> 24) & 0xFF);
            data[groupBaseOffset+1] = (byte) ((v >> 16) & 0xFF);
            data[groupBaseOffset+2] = (byte) ((v >> 8) & 0xFF);
            data[groupBaseOffset+3] = (byte)( v & 0xFF);
            groupBaseOffset += 4;
        }

        int dataOffset = groupBaseOffset;
        int endOffset = 0;
        byte[] groupData;
        // Group records follow the offset table in group order; each group's start is saved for
        // the address table.
        for (int i = 0; i < groups.size(); i++) {
            ItemGroup group = groups.get(i);
            if (group.items==null || group.items.isEmpty()) {
                // The fourth argument only selects the para value of type-4 items, while the
                // fifth, the screen-size flag, selects the 20-byte item layout over the 16-byte
                // one.
                groupData = group.toBytes(basePath,null, null, is24Hour && isOTA, support12BitScreen);
            } else {
                groupData = group.toBytes(basePath,imageIndexByName, indexOffsets, is24Hour && isOTA, support12BitScreen);
            }

            System.arraycopy(groupData, 0 , data , dataOffset, groupData.length);
            groups.get(i).offset = dataOffset;
            dataOffset += groupData.length;
        }

        int groupCount = groups.size();
        // Header bytes 12 to 15 point here, at the group count.
        endOffset = dataOffset;

        //Group size
        data[dataOffset++] = (byte) (groupCount  & 0xFF);
        data[dataOffset++] = (byte) ((groupCount >> 8) & 0xFF);
        data[dataOffset++] = (byte) ((groupCount >>16) & 0xFF);
        data[dataOffset++] = (byte) ((groupCount >>24) & 0xFF);

        //group address table
        for (int i = 0; i < groups.size(); i++) {
            int begin = groups.get(i).offset;

            data[dataOffset++]= (byte) ((begin>>24) & 0xFF);
            data[dataOffset++]= (byte) ((begin>>16) & 0xFF);
            data[dataOffset++]= (byte) ((begin>>8) & 0xFF);
            data[dataOffset++]= (byte) (begin & 0xFF);
        }

        //Header: 0~31byte
        //<<image addr offset> 32bit
        //<<group address list offset> 32bit

        data[0] = 0;
        data[1] = 0;
        data[2] = 0;
        data[3] = 0x20;
        data[4] = (byte) (itemDataOffset >>24);
        data[5] = (byte) (itemDataOffset >>16);
        data[6] = (byte) (itemDataOffset >>8);
        data[7] = (byte) (itemDataOffset & 0xFF);

        data[8]  = (byte) (groupBaseOffset >>24);
        data[9]  = (byte) (groupBaseOffset >>16);
        data[10] = (byte) (groupBaseOffset >>8);
        data[11] = (byte) (groupBaseOffset  & 0xFF);

        data[12] = (byte) (endOffset >>24);
        data[13] = (byte) (endOffset >>16);
        data[14] = (byte) (endOffset >>8);
        data[15] = (byte) (endOffset  & 0xFF);

        //Reserved
        data[16] = 0;
        data[17] = 0;
        data[18] = 0;
        data[19] = 0;

        // Fixed marker bytes at 20 to 23; bytes 24 to 31 stay zero from the buffer's allocation.
        data[20] = (byte)0x55;
        data[21] = (byte)0xEE;
        data[22] = (byte)0xDD;
        data[23] = (byte)0xAA;

        Log.d("c", "data size: " + dataOffset);

        byte[] dataArray = data;
        // Trimmed to the bytes written, so the result ends right after the last group address.
        data = new byte[dataOffset];
        System.arraycopy(dataArray, 0 , data , 0, data.length);

        return data;
    }

    /**
     * Paints item pictures from the first group onto copies of background and returns the result;
     * the given bitmap is never drawn on. Each item from position 1 gets one picture per position
     * at x + k * (width / show_num), y, and each draw copies the running result into a new RGB_565
     * bitmap before drawing over it. A failed picture is logged and skipped, so with no successful
     * draw the original bitmap is returned.
     */
    public Bitmap drawItems(Bitmap background) {
        ItemGroup group = groups.get(0);

        Bitmap bitmap = background;
        String picPath = "";
        for (int i = 1; i < group.items.size(); i++) {
            DialItem item = group.items.get(i);

            try {
                List<String> imgs = item.listFrames(basePath + item.path);

                int subPicWidth = item.width / item.showNum;

                //draw one picture per position
                for (int k = 0; k < item.showNum; k++) {
                    try {
                    	// Picture choice: type 18 with 5 positions uses a fixed image for each
                    	// position when the folder holds 15 images, or image 0 otherwise; type 11
                    	// with more than 3 images uses image 3; all other items use image 0.
                    	if (item.itemType == 18 && item.showNum == 5) {
                    		//with 15 pictures each position uses a fixed picture
                        	if (imgs.size()==15) {
	                    		int firstIndex = 0;
	                    		switch (k) {
	                    			case 0:
	                    				firstIndex = 1;
	                    				break;
	                    			case 1:
	                    				firstIndex = 2;
	                    				break;
	                    			case 2:
	                    				firstIndex = 12;
	                    				break;
	                    			case 3:
	                    				firstIndex = 0;
	                    				break;
	                    			case 4:
	                    				firstIndex = 1;
	                    				break;
	                    			default:
	                    				break;
	                    		}
	                    		picPath = imgs.get(firstIndex).contains(basePath) ? (imgs.get(firstIndex)) : (basePath + item.path + "/" + imgs.get(firstIndex));
                    		} else {
                    			picPath = imgs.get(0).contains(basePath) ? (imgs.get(0)) : (basePath + item.path + "/" + imgs.get(0));
                    		}
                    	} else if (item.itemType == 11 && imgs.size() > 3) {
                    		picPath = imgs.get(3).contains(basePath) ? (imgs.get(3)) : (basePath + item.path + "/" + imgs.get(3));
                    	} else {
                    		picPath = imgs.get(0).contains(basePath) ? (imgs.get(0)) : (basePath + item.path + "/" + imgs.get(0));
                    	}
                        Bitmap picture  = BitmapFactory.decodeStream(assets.open(picPath));

                        int itemX = item.x + k * subPicWidth;
                        int itemY = item.y;

                        Bitmap composeImage = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
                        Canvas canvas = new Canvas(composeImage);
                        canvas.drawBitmap(bitmap, 0, 0, null);
                        canvas.drawBitmap(picture, itemX, itemY, null);
						bitmap = composeImage;
                    } catch(Exception e) {
                        Log.e("ItemModel", basePath + item.path);
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Reads a JSON array of item objects into a new group whose prefix is the config path and
     * appends it to groups. show_num and itemtype are required and pictype must be present; h, w
     * and para default to 0 and path to an empty string. pos is "x,y" with spaces ignored, so "12,
     * 40" gives x 12 and y 40. Any error abandons the whole file and no group is added.
     */
    public final void loadConfig(String configFile) {
        String[] configs = new String[1];
        configs[0] = configFile;

        for (int i = 0; i < configs.length; i++) {
            byte[] buffer;
            InputStream reader;

            ItemGroup group = new ItemGroup();
            group.prefix = configs[i];

            try {
                reader = assets.open(configs[i]);
                buffer = new byte[reader.available()];
                reader.read(buffer);

                ArrayList<DialItem> items = new ArrayList<>();
                JSONArray array = new JSONArray(new String(buffer));
                for (int j = 0; j < array.length(); j++) {
                    DialItem item = new DialItem();
                    JSONObject obj = array.getJSONObject(j);
                    items.add(item);
                    obj.optString("color");
                    item.height = obj.optInt("h");
                    item.width =  obj.optInt("w");
                    item.path =  obj.optString("path");
                    item.para = obj.optInt("para");
                    item.showNum = obj.getInt("show_num");
                    String pos = obj.optString("pos");
                    String[] posArray = pos.replace(" ", "").split(",");
                    item.x = Integer.parseInt(posArray[0]);
                    item.y = Integer.parseInt(posArray[1]);
                    item.itemType = obj.getInt("itemtype");
                    obj.getString("pictype");
                }
                group.items = items;
                groups.add(group);
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gives every group that has an item list this bitmap, so buildData uses it instead of loading
     * a background; the three item-less groups are left alone.
     */
    public void setBackground(Bitmap background) {
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).items != null) {
                groups.get(i).background = background;
            }
        }
    }
}
