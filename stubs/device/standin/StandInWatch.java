package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import app.bluetooth.client.GattClientImpl;

import com.jieli.jl_rcsp.util.CryptoUtil;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the watch behind the band (a device that can't be had here): it plays the watch's
 * second link through Robolectric's Bluetooth shadows. It accepts the GATT connection with the
 * link's service (GattClientImpl's UUIDs), acknowledges every write a main-looper turn later (as a
 * radio would), reassembles the app's FE DC BA … EF frames and answers them by the protocol's rules
 * from its own state: its address and ids, its drive slots, the drives inserted and the files on
 * them, given by its caller or copied to it. It answers target info (3), the drive list (7), folder
 * browsing (12) and the file copy (27, then 29 asks for the data sent on 1/29, 32 asks for the
 * name, 28 gives the result; 30 cancels), and reports an inserted or removed drive with 9. Its
 * frames go out as notifications cut to the ATT MTU.
 */
public class StandInWatch {
    /** The largest frame it takes; it asks for file data in blocks of four chunks. */
    public static final int FRAME_SIZE = 512;
    public static final int CHUNK = FRAME_SIZE - 12;

    public final BluetoothDevice device;
    public int vid;
    public int pid;
    public int version;
    /** The drives it has slots for (0 USB, 1 SD0, 2 SD1). */
    public final TreeSet<Integer> slots = new TreeSet<>();
    /** The inserted drives by index: file name → content, in listing order. Copies go to the first. */
    public final TreeMap<Integer, Map<String, byte[]>> drives = new TreeMap<>();
    /** Every whole frame the app sent, in order. */
    public final List<byte[]> received = new ArrayList<>();
    public int attMtu = 185;
    /** While set it takes the app's frames without answering, as a watch that hangs. */
    public boolean silent;

    private final Handler radio = new Handler(Looper.getMainLooper());
    private final BluetoothGattService service = new BluetoothGattService(GattClientImpl.WATCH_SERVICE,
            BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(GattClientImpl.WATCH_NOTIFY,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    private final ByteArrayOutputStream inbox = new ByteArrayOutputStream();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private int mtu = 23;
    private int sn;
    private boolean introduced;
    /** The file being copied to it: size, CRC, data so far, end of the block asked for. */
    private byte[] copy;
    private int copyCrc;
    private int got;
    private int blockEnd;

    public StandInWatch(String address, int... slots) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        for (int slot : slots) {
            this.slots.add(slot);
        }
        notify.addDescriptor(new BluetoothGattDescriptor(GattClientImpl.CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(GattClientImpl.WATCH_WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** Inserts a drive into its slot with the given files; a connected app hears of it. */
    public Map<String, byte[]> insert(int slot, Object... namesAndContents) {
        Map<String, byte[]> files = new LinkedHashMap<>();
        for (int i = 0; i + 1 < namesAndContents.length; i += 2) {
            files.put((String) namesAndContents[i], (byte[]) namesAndContents[i + 1]);
        }
        drives.put(slot, files);
        reportDrives();
        return files;
    }

    public void eject(int slot) {
        drives.remove(slot);
        reportDrives();
    }

    private void reportDrives() {
        if (introduced) {
            command(9, false, concat(new byte[]{(byte) 0xFF}, tlv(2, driveAttribute())));
        }
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        app = shadow.getGattCallback();
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                radio.post(() -> app.onConnectionStateChange(g, status, newState));
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                radio.post(() -> app.onServicesDiscovered(g, status));
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                radio.post(() -> app.onDescriptorWrite(g, descriptor, status));
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int asked, int status) {
                mtu = Math.min(asked, attMtu);
                radio.post(() -> app.onMtuChanged(g, mtu, status));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                byte[] value = characteristic.getValue().clone();
                radio.post(() -> {
                    take(value);
                    app.onCharacteristicWrite(g, characteristic, status);
                });
            }
        });
        shadowOf(device).setConnected(true);
        radio.post(() -> shadow.notifyConnection(device.getAddress()));
    }

    /** Adds written bytes to the inbox and handles every whole frame in it. */
    private void take(byte[] value) {
        inbox.write(value, 0, value.length);
        byte[] bytes = inbox.toByteArray();
        int start = 0;
        while (bytes.length - start >= 8) {
            int total = 8 + ((bytes[start + 5] & 0xFF) << 8 | bytes[start + 6] & 0xFF);
            if (bytes.length - start < total) {
                break;
            }
            byte[] frame = Arrays.copyOfRange(bytes, start, start + total);
            start += total;
            received.add(frame);
            if (!silent) {
                handle(frame);
            }
        }
        inbox.reset();
        inbox.write(bytes, start, bytes.length - start);
    }

    private void handle(byte[] frame) {
        int op = frame[4] & 0xFF;
        ByteBuffer param = ByteBuffer.wrap(frame, 7, frame.length - 8);
        if ((frame[3] & 0x80) == 0) {
            int status = param.get();
            param.get();
            if (op == 32) {
                named(status, param);
            }
            return;
        }
        int seq = param.get() & 0xFF;
        switch (op) {
            case 3:
                answer(op, seq, 0, targetInfo(param.getInt()));
                introduced = true;
                break;
            case 7: {
                byte function = param.get();
                int mask = param.getInt();
                answer(op, seq, 0, concat(new byte[]{function}, (mask & 4) != 0 ? tlv(2, driveAttribute()) : new byte[0]));
                break;
            }
            case 12:
                browse(seq, param);
                break;
            case 27:
                startCopy(seq, param);
                break;
            case 1:
                if (param.get() == 29 && copy != null) {
                    chunk(param);
                }
                break;
            case 30:
                copy = null;
                answer(op, seq, 0, new byte[0]);
                break;
            default:
                if ((frame[3] & 0x40) != 0) {
                    answer(op, seq, 1, new byte[0]);
                }
        }
    }

    private byte[] targetInfo(int mask) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int flags = 0;
        for (int slot : slots) {
            flags |= 2 << slot;
        }
        byte[][] values = new byte[14][];
        values[2] = macBytes(device.getAddress());
        values[4] = new byte[]{0, 0, 0, 0, 0, (byte) flags};
        values[5] = new byte[]{(byte) (version >> 8), (byte) version};
        values[10] = new byte[]{(byte) (vid >> 8), (byte) vid, (byte) (pid >> 8), (byte) pid};
        values[13] = new byte[]{FRAME_SIZE >> 8, (byte) FRAME_SIZE, FRAME_SIZE >> 8, (byte) FRAME_SIZE};
        for (int type = 0; type < values.length; type++) {
            if (values[type] != null && (mask >> type & 1) != 0) {
                out.write(tlv(type, values[type]), 0, values[type].length + 2);
            }
        }
        return out.toByteArray();
    }

    /** Online bits of drives 0 to 4, then the handles of drives 0 to 3 (0 when out). */
    private byte[] driveAttribute() {
        ByteBuffer attribute = ByteBuffer.allocate(17);
        int online = 0;
        for (int drive : drives.keySet()) {
            online |= 1 << drive;
        }
        attribute.put((byte) online);
        for (int drive = 0; drive < 4; drive++) {
            attribute.putInt(drives.containsKey(drive) ? handle(drive) : 0);
        }
        return attribute.array();
    }

    private static int handle(int drive) {
        return 0x1000 * (drive + 1);
    }

    /** Lists readNum entries of a drive's root from startIndex (1 first): files, by order. */
    private void browse(int seq, ByteBuffer path) {
        path.get();
        int readNum = path.get() & 0xFF;
        int startIndex = path.getShort();
        int handle = path.getInt();
        Integer drive = null;
        for (int index : drives.keySet()) {
            if (handle(index) == handle) {
                drive = index;
            }
        }
        if (drive == null) {
            answer(12, seq, 1, new byte[0]);
            return;
        }
        ByteArrayOutputStream entries = new ByteArrayOutputStream();
        entries.write(12);
        List<String> names = new ArrayList<>(drives.get(drive).keySet());
        int count = 0;
        for (int i = startIndex - 1; i < names.size() && count < readNum; i++, count++) {
            byte[] name = names.get(i).getBytes(StandardCharsets.UTF_16LE);
            ByteBuffer entry = ByteBuffer.allocate(9 + name.length);
            entry.put((byte) 0x03).putInt(handle + i + 1).putShort((short) (i + 1)).put((byte) (int) drive)
                    .put((byte) name.length).put(name);
            entries.write(entry.array(), 0, entry.capacity());
        }
        command(1, false, entries.toByteArray());
        answer(12, seq, 0, new byte[]{0, (byte) count});
    }

    private void startCopy(int seq, ByteBuffer param) {
        int size = param.getInt();
        int crc = param.getShort() & 0xFFFF;
        if (drives.isEmpty() || copy != null || size <= 0) {
            answer(27, seq, 1, new byte[0]);
            return;
        }
        copy = new byte[size];
        copyCrc = crc;
        got = 0;
        answer(27, seq, 0, new byte[]{(byte) (CHUNK >> 8), (byte) CHUNK});
        askData();
    }

    private void askData() {
        blockEnd = Math.min(copy.length, got + 4 * CHUNK);
        ByteBuffer ask = ByteBuffer.allocate(7).put((byte) 0).putShort((short) (blockEnd - got)).putInt(got);
        command(29, false, ask.array());
    }

    private void chunk(ByteBuffer param) {
        param.get();
        int length = Math.min(param.remaining(), copy.length - got);
        param.get(copy, got, length);
        got += length;
        if (got < blockEnd) {
            return;
        }
        if (got < copy.length) {
            askData();
        } else if ((CryptoUtil.a(copy, (short) 0) & 0xFFFF) != copyCrc) {
            copy = null;
            command(28, true, new byte[]{3});
        } else {
            command(32, true, new byte[0]);
        }
    }

    /** The app's answer to 32: the short GBK name, or \U + UTF-16LE long name + && + short name. */
    private void named(int status, ByteBuffer param) {
        byte[] bytes = new byte[Math.max(param.remaining() - 2, 0)];
        param.get(bytes);
        String name;
        if (bytes.length > 2 && bytes[0] == '\\' && bytes[1] == 'U') {
            int end = 2;
            while (end + 1 < bytes.length && !(bytes[end] == '&' && bytes[end + 1] == '&')) {
                end += 2;
            }
            name = new String(bytes, 2, end - 2, StandardCharsets.UTF_16LE);
        } else {
            name = new String(bytes, Charset.forName("GBK"));
        }
        if (status != 0 || name.isEmpty()) {
            copy = null;
        }
        if (copy == null) {
            return;
        }
        Map<String, byte[]> files = drives.firstEntry().getValue();
        if (files.containsKey(name)) {
            command(32, true, new byte[0]);
            return;
        }
        files.put(name, copy);
        copy = null;
        command(28, true, new byte[]{0});
    }

    private void answer(int op, int seq, int status, byte[] data) {
        send(0x00, op, concat(new byte[]{(byte) status, (byte) seq}, data));
    }

    private void command(int op, boolean wantsReply, byte[] data) {
        send(wantsReply ? 0xC0 : 0x80, op, concat(new byte[]{(byte) sn++}, data));
    }

    /** Sends one frame as notifications of at most MTU - 3 bytes. */
    private void send(int flags, int op, byte[] param) {
        ByteBuffer frame = ByteBuffer.allocate(8 + param.length);
        frame.put((byte) 0xFE).put((byte) 0xDC).put((byte) 0xBA).put((byte) flags).put((byte) op)
                .putShort((short) param.length).put(param).put((byte) 0xEF);
        byte[] bytes = frame.array();
        for (int offset = 0; offset < bytes.length; offset += mtu - 3) {
            byte[] piece = Arrays.copyOfRange(bytes, offset, Math.min(bytes.length, offset + mtu - 3));
            radio.post(() -> {
                notify.setValue(piece);
                app.onCharacteristicChanged(gatt, notify);
            });
        }
    }

    private static byte[] tlv(int type, byte[] value) {
        return concat(new byte[]{(byte) (value.length + 1), (byte) type}, value);
    }

    private static byte[] macBytes(String address) {
        byte[] mac = new byte[6];
        for (int i = 0; i < 6; i++) {
            mac[i] = (byte) Integer.parseInt(address.substring(3 * i, 3 * i + 2), 16);
        }
        return mac;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] joined = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, joined, a.length, b.length);
        return joined;
    }
}
