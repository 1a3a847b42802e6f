/*
 * Checks the dial builder's binary layout byte by byte, and the asset folder each screen size
 * selects, without a band. hex renders a byte range as fixed-width lowercase hex, so offsets
 * computed in the test can be compared through format strings.
 */
package com.pelberen.band.dial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.util.Arrays;

import app.watchface.dial.DialBuilder;
import app.watchface.dial.ResolutionConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialRulesTest {

    private static String hex(byte[] data, int from, int to) {
        // BigInteger(1, ...) reads the bytes as one unsigned number and the width 2 * length keeps
        // leading zeros, so {0, 0, 0, 0x20} gives 00000020.
        return String.format("%0" + 2 * (to - from) + "x", new BigInteger(1, Arrays.copyOfRange(data, from, to)));
    }

    @Test
    public void dialDataHasHeaderImagesOffsetTableAndGroupRecords() {
        // custom/views/0.txt: item 0 the 80 x 160 background (its own asset), item 1 two 16 x 16
        // frames in 4 slots of 16 px at 8,64
        byte[] data = new DialBuilder(RuntimeEnvironment.getApplication(), "80x160/custom", "80x160/custom/views/0.txt").buildData(false, false, 0);
        // images from 32: background 8 + 80*160*2, then 4 slots x 2 frames of 8 + 16*16*2 bytes
        int table = 32 + 25608 + 8 * 520;
        // Nine four-byte image offsets: the background plus 4 slots x 2 frames.
        int groups = table + 9 * 4;
        int end = groups + (4 + 2 * 16) + 3 * 4;
        assertEquals(end + 4 + 4 * 4, data.length);
        // The header's first four words are the image start 0x20, then the table, groups and end
        // offsets.
        assertEquals(String.format("00000020%08x%08x%08x0000000055eeddaa", table, groups, end), hex(data, 0, 24));
        // The first image record starts with 0x50 and 0xA0, the background's 80 and 160.
        assertEquals("50a0100000000000192f", hex(data, 32, 42));
        assertEquals("1010100000000000", hex(data, 32 + 25608, 32 + 25616));
        assertEquals(String.format("%08x%08x", 32, 32 + 25608), hex(data, table, table + 8));
        assertEquals(String.format("80020000" + "fe000050a0%08x00000150000000" + "0108404010%08x00000210000000", table, table + 4),
                hex(data, groups, groups + 36));
        assertEquals(String.format("04000000%08x%08x%08x%08x", groups, groups + 36, groups + 40, groups + 44), hex(data, end, data.length));
    }

    @Test
    public void screenSizePicksTheAssetFolder() {
        // Only the listed width x height pairs map to a folder. 160 x 80, the same size
        // transposed, gets null, and a last argument of 1 selects the _8 folder for 240 x 240.
        assertEquals("80x160/", new ResolutionConfig(null, 80, 160, 0, 0).folderPrefix);
        assertEquals("240x240/", new ResolutionConfig(null, 240, 240, 0, 0).folderPrefix);
        assertEquals("240x240_8/", new ResolutionConfig(null, 240, 240, 0, 1).folderPrefix);
        assertNull(new ResolutionConfig(null, 160, 80, 0, 0).folderPrefix);
    }
}
