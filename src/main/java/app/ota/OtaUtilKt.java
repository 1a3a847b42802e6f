/*
 * Each method stands alone and keeps no state between calls. getHandlers builds a fresh
 * opcode-to-decoder map on every call, and decodeRotatedBitmap reads the file twice: once for its
 * size, once at a reduced size, before it rotates and shrinks the image. decryptAes turns every
 * failure into null, and logFlow maps a one-letter level onto an android.util.Log priority.
 */
package app.ota;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.protocol.decode.ControlFrameParser;
import app.protocol.decode.DataCmdHandler;
import app.protocol.decode.DataPacketDecoder;
import app.protocol.decode.DelayCmdHandler;
import app.protocol.decode.EqCmdHandler;
import app.protocol.decode.ExtendedPacketDecoder;
import app.protocol.decode.MetricPacketDecoder;
import app.protocol.decode.MultiCmdHandler;
import app.protocol.decode.PacketDecoder;
import app.protocol.decode.PushTtsCmdHandler;
import app.protocol.decode.SensorFrameParser;
import app.protocol.decode.SensorPacketDecoder;
import app.protocol.decode.SettingPacketDecoder;
import app.protocol.decode.StateFrameParser;
import app.protocol.decode.StatusCmdHandler;
import app.protocol.decode.StatusFrameParser;
import app.protocol.decode.TextCmdHandler;
import app.protocol.decode.VolumeCmdHandler;
import c.c.e.protocol.parser.PacketParser;

/**
 * Shared helpers: byte arrays, bits, logging, photo decoding and the version list's decryption.
 */
public class OtaUtilKt {

    /**
     * Returns a new array holding a followed by b.
     */
    public static byte[] concat(byte[] a, byte[] b) {
        // Either argument being null throws NullPointerException; empty arrays are allowed.
        byte[] result = new byte[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    /**
     * Swaps each pair of bytes in place, e.g. UTF-16 big endian to little endian.
     */
    public static void swapBytePairs(byte[] bytes) {
        // With an odd length the last byte stays in place; for example, {1, 2, 3} becomes {2, 1,
        // 3}.
        for (int i = 0; i + 1 < bytes.length; i += 2) {
            byte first = bytes[i];
            bytes[i] = bytes[i + 1];
            bytes[i + 1] = first;
        }
    }

    /**
     * Bit number bit (0 = lowest) of value, as 0 or 1.
     */
    public static byte bitAt(int value, int bit) {
        // For example, value 4 (binary 100) gives 1 at bit 2 and 0 at bits 0 and 1; since only the
        // lowest bit is kept, a negative value gives 1 at bit 31.
        return (byte) ((value >> bit) & 1);
    }

    /**
     * Writes msg at the level named by its letter: "d", "e", "i", "v" or "w".
     */
    public static void logFlow(String level, String tag, String msg) {
        int priority;
        // A null level throws NullPointerException from the String switch; "d" and any unknown
        // letter log at DEBUG.
        switch (level) {
            case "e":
                priority = Log.ERROR;
                break;
            case "i":
                priority = Log.INFO;
                break;
            case "v":
                priority = Log.VERBOSE;
                break;
            case "w":
                priority = Log.WARN;
                break;
            default:
                priority = Log.DEBUG;
        }
        Log.println(priority, tag, msg);
    }

    public static Map<Integer, PacketParser> getHandlers() {
        // Opcode to decoder of the watch link, from each decoder's own opcode checks.
        Map<Integer, PacketParser> handlers = new HashMap<>();
        handlers.put(1, new SettingPacketDecoder());
        handlers.put(2, new StatusFrameParser());
        handlers.put(3, new StatusCmdHandler());
        handlers.put(6, new MetricPacketDecoder());
        // Opcodes 7, 8 and 9 share one PacketDecoder object, so whatever it keeps between packets
        // is common to the three opcodes.
        PacketDecoder sysInfo = new PacketDecoder();
        handlers.put(7, sysInfo);
        handlers.put(8, sysInfo);
        handlers.put(9, sysInfo);
        handlers.put(10, new TextCmdHandler());
        handlers.put(11, new VolumeCmdHandler());
        // One StateFrameParser serves opcodes 12, 13, 31, 34 and 35.
        StateFrameParser state = new StateFrameParser();
        handlers.put(12, state);
        handlers.put(13, state);
        handlers.put(31, state);
        handlers.put(34, state);
        handlers.put(35, state);
        handlers.put(14, new ControlFrameParser());
        PushTtsCmdHandler push = new PushTtsCmdHandler();
        handlers.put(15, push);
        handlers.put(16, push);
        handlers.put(17, push);
        // One SensorFrameParser serves opcodes 26 and 214.
        SensorFrameParser flash = new SensorFrameParser();
        handlers.put(26, flash);
        handlers.put(214, flash);
        // One MultiCmdHandler serves opcodes 27 to 30 and 32.
        MultiCmdHandler transfer = new MultiCmdHandler();
        handlers.put(27, transfer);
        handlers.put(28, transfer);
        handlers.put(29, transfer);
        handlers.put(30, transfer);
        handlers.put(32, transfer);
        handlers.put(37, new EqCmdHandler());
        handlers.put(38, new DataPacketDecoder());
        handlers.put(39, new SensorPacketDecoder());
        handlers.put(161, new DataCmdHandler());
        handlers.put(209, new DelayCmdHandler());
        handlers.put(255, new ExtendedPacketDecoder());
        return handlers;
    }

    /**
     * Decodes the image file at path scaled down to fit maxWidth x maxHeight and turned upright
     * by its EXIF orientation. Returns null when the file does not decode.
     */
    public static Bitmap decodeRotatedBitmap(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size while half the next step still covers both limits. For example,
        // 4000x3000 with a 1000x1000 limit stops at 2 (4000/4 is 1000 but 3000/4 is 750), so the
        // decode is about 2000x1500.
        while (options.outWidth / (sampleSize * 2) >= maxWidth && options.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }

        int degrees = 0;
        try {
            // A failed EXIF read, or an orientation other than the three rotations, leaves degrees
            // at 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Width and height are measured as they will be after the rotation. For example, 2000x1500
        // turned by 90 is 1500 wide and 2000 high, so a 1000x1000 limit gives scale min(0.67, 0.5)
        // = 0.5, and the result is 750x1000.
        int width = degrees % 180 == 0 ? bitmap.getWidth() : bitmap.getHeight();
        int height = degrees % 180 == 0 ? bitmap.getHeight() : bitmap.getWidth();
        // The scale never exceeds 1, so an image smaller than the limits is never enlarged.
        float scale = Math.min(1.0F, Math.min((float) maxWidth / width, (float) maxHeight / height));
        if (degrees == 0 && scale == 1.0F) {
            // This is the decoded bitmap itself; no copy is made when nothing needs to change.
            return bitmap;
        }
        Matrix matrix = new Matrix();
        // The rotation is applied before the scale, and createBitmap filters the pixels while it
        // transforms them.
        matrix.postRotate(degrees);
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Decrypts one line of the firmware version list: Base64 of AES (ECB, PKCS5 padding) with the
     * UTF-8 bytes of key as the key; the text is UTF-8. Returns null when the line does not decrypt.
     */
    public static String decryptAes(String text, String key) {
        try {
            // The key's UTF-8 bytes must be 16, 24 or 32 long for AES, or init throws and null
            // comes back. Bad Base64, wrong padding and a null argument also end in null.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            // trim removes the line's surrounding whitespace and line break before the Base64
            // decode.
            return new String(cipher.doFinal(Base64.decode(text.trim(), Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
