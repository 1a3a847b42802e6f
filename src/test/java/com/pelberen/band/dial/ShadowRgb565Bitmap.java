package com.pelberen.band.dial;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Robolectric's legacy Bitmap shadow copies only 4-byte pixels to a buffer; this one also copies
 * RGB_565 bitmaps, one 16-bit word a pixel, as Android does (DialBuilder.encodeBitmap calls it).
 */
@Implements(Bitmap.class)
public class ShadowRgb565Bitmap extends ShadowLegacyBitmap {

    @Implementation
    @Override
    protected void copyPixelsToBuffer(Buffer dst) {
        if (getConfig() != Bitmap.Config.RGB_565) {
            super.copyPixelsToBuffer(dst);
            return;
        }
        for (int y = 0; y < getHeight(); y++) {
            for (int x = 0; x < getWidth(); x++) {
                int c = getPixel(x, y);
                ((ByteBuffer) dst).putShort((short) (c >> 8 & 0xF800 | c >> 5 & 0x07E0 | c >> 3 & 0x001F));
            }
        }
    }
}
