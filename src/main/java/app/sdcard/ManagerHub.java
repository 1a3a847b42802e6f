/*
 * Passes watch events to the screens that show the watch's storage. register attaches a
 * DeviceCallbackImpl to the WatchOpImpl, and the events it reports arrive here. They are kept
 * (cards, folders) and passed to every SdCardListener over a copy of listeners, so a listener may
 * add or remove itself during a call. A browse runs selectFlash first; onBrowseData then fills
 * reading, and the command's RetryCallback ends it with onDone or with an error.
 */
package app.sdcard;

import android.bluetooth.BluetoothDevice;

import app.ble.parse.BleContext;
import app.ble.parse.RetryCallback;
import app.bt.handler.DeviceCallbackImpl;
import app.bt.handler.WatchOpImpl;
import app.protocol.command.setting.VolumeCommand;
import app.sdcard.callback.DeviceListener;
import app.sdcard.callback.ProgressListener;
import app.sdcard.callback.SdCardListener;
import app.sdcard.callback.file.DataListener;
import app.sdcard.model.FileEntry;
import app.sdcard.model.FileLeaf;
import app.sdcard.model.FileStruct;
import app.sdcard.model.FolderEntry;
import app.sdcard.model.PathData;
import app.sdcard.model.SdCardBean;
import app.sdk.protocol.packet.parameter.StartFileBrowseParam;
import c.c.e.protocol.callback.DeviceCallbackAdapter;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The watch's drives and their root folders. Device events come in through the DeviceCallbackImpl
 * that register creates and go out to the SdCardListeners.
 * <p>
 * Browsing a drive (selectFlash) sends opcode 12 for the drive's root; the device answers with its
 * entries as opcode 1 data with xmOpCode 12 (onBrowseData), then with the opcode 12 reply, which ends the
 * listing. Each entry is: flags (bit 0 file, bit 1 name in UTF-16LE, else GBK), cluster (4 bytes),
 * file number (2), drive index (1), name length (1), name.
 */
public class ManagerHub implements DeviceListener, DataListener {
    /**
     * volatile so that the double-checked getInstance never sees a half-built object.
     */
    public static volatile ManagerHub instance;

    /**
     * Set by register. Until then nothing is passed to listeners, but onCardList still stores the
     * cards and onDeviceState still clears them.
     */
    public boolean enabled;
    public DeviceCallbackAdapter callback;
    public WatchOpImpl client;
    /**
     * A HashSet, so adding the same listener twice keeps a single entry.
     */
    public final HashSet<SdCardListener> listeners = new HashSet<>();
    /**
     * Replaced as a whole by onCardList and onDeviceState, never edited in place.
     */
    public List<SdCardBean> cards = new ArrayList<>();
    /**
     * Root folder of each browsed drive, by drive index.
     */
    public final Map<Integer, FolderEntry> folders = new HashMap<>();
    /**
     * The folder whose listing is being received.
     */
    public FolderEntry reading;

    public static ManagerHub getInstance() {
        if (instance == null) {
            synchronized (ManagerHub.class) {
                if (instance == null) {
                    instance = new ManagerHub();
                }
            }
        }
        return instance;
    }

    public void register(WatchOpImpl watchOp) {
        // client is set before enabled, so selectFlash and the listener calls find it once enabled
        // turns true.
        client = watchOp;
        callback = new DeviceCallbackImpl(watchOp, this, this);
        watchOp.addListener(callback);
        enabled = true;
    }

    public List<SdCardBean> getCardList() {
        return cards;
    }

    public FolderEntry getFolder(SdCardBean card) {
        // Null until selectFlash has run for this card's index.
        return card == null ? null : folders.get(card.index);
    }

    /**
     * Reads the root folder of card again; listeners get onFileList when it is complete.
     */
    public void selectFlash(SdCardBean card) {
        // Nothing is sent before register has set client.
        if (card == null || client == null) {
            return;
        }
        FolderEntry folder = folders.get(card.index);
        if (folder == null) {
            folder = new FolderEntry();
            folders.put(card.index, folder);
        }
        // Old entries are dropped so a second read does not append to the first, and checked stays
        // false until onDone.
        folder.clear();
        folder.checked = false;
        // The callbacks finish this folder even if reading has moved to another folder by the time
        // they run.
        FolderEntry target = folder;
        // onBrowseData appends the entries it decodes to this folder.
        reading = folder;
        PathData pathData = new PathData();
        pathData.devHandler = card.devHandler;
        VolumeCommand command = new VolumeCommand(new StartFileBrowseParam(pathData));
        client.sendCommand(command, 2000, new RetryCallback(new BleContext(client), pathData, null, new ProgressListener() {
            @Override
            public void onProgress(int step) {
                // An error ends the read: reading is cleared so late browse data is ignored, and
                // the step value reaches listeners as the error code.
                reading = null;
                for (SdCardListener listener : new ArrayList<>(listeners)) {
                    listener.onError(step);
                }
            }

            @Override
            public void onDone() {
                reading = null;
                // checked marks the folder as completely read; getFileStructs gives its entries to
                // every listener.
                target.checked = true;
                List<FileStruct> files = target.getFileStructs();
                for (SdCardListener listener : new ArrayList<>(listeners)) {
                    listener.onFileList(files);
                }
            }
        }));
    }

    /**
     * Drops the entries of a folder read before, so the next selectFlash lists it afresh.
     */
    public void deleteMusic(FolderEntry folder) {
        // A null folder is ignored.
        if (folder != null) {
            folder.clear();
            folder.checked = false;
        }
    }

    @Override
    public void onLightError(int status) {
        if (!enabled) return;
        for (SdCardListener listener : new ArrayList<>(listeners)) {
            listener.onError(status);
        }
    }

    @Override
    public void onDeviceState(BluetoothDevice device, int status) {
        // A lost device takes its drives and folders with it.
        if (status == 0) {
            // A new list, rather than clear(), so a list handed out earlier by getCardList is not
            // emptied under its holder; listeners are not told.
            cards = new ArrayList<>();
            folders.clear();
            // Browse data that arrives after the loss finds no folder and is dropped.
            reading = null;
        }
    }

    @Override
    public void onReady(boolean on) {
        if (!enabled) return;
        for (SdCardListener listener : new ArrayList<>(listeners)) {
            listener.onOnline(on);
        }
    }

    @Override
    public void onBusy(boolean busy) {
        if (!enabled) return;
        for (SdCardListener listener : new ArrayList<>(listeners)) {
            listener.onBusy(busy);
        }
    }

    @Override
    public void onBrowseData(byte[] data) {
        // reading is read once, so the whole chunk goes to one folder even if reading changes
        // meanwhile.
        FolderEntry folder = reading;
        if (folder == null || data == null) {
            return;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data);
        // Nine bytes come before the name: flags 1, cluster 4, file number 2, drive index 1 and
        // name length 1. For example, flags 03 with name length 6 is a file whose name is three
        // UTF-16LE characters, 15 bytes in all.
        while (buffer.remaining() >= 9) {
            FileStruct struct = new FileStruct();
            byte flags = buffer.get();
            struct.isFile = (flags & 0x01) != 0;
            struct.unicode = (flags & 0x02) != 0;
            // ByteBuffer reads big-endian by default, so the cluster and file number are taken
            // most significant byte first; fileNum is signed.
            struct.cluster = buffer.getInt();
            struct.fileNum = buffer.getShort();
            struct.devIndex = buffer.get();
            int nameLen = buffer.get() & 0xFF;
            // A name cut short by the end of the chunk ends decoding, and that entry is dropped.
            if (buffer.remaining() < nameLen) {
                break;
            }
            byte[] name = new byte[nameLen];
            buffer.get(name);
            struct.name = new String(name, Charset.forName(struct.unicode ? "UTF-16LE" : "GBK"));
            // Flag bit 0 chooses a leaf or a folder; every entry sits one level below the folder
            // that is being read.
            FileEntry entry = struct.isFile ? new FileLeaf() : new FolderEntry();
            entry.struct = struct;
            entry.parent = folder;
            entry.depth = folder.depth + 1;
            folder.children.add(entry);
        }
    }

    @Override
    public void onCardList(List<SdCardBean> sdCards) {
        // Stored before the enabled check, so getCardList returns it even before register.
        cards = sdCards;
        if (!enabled) return;
        for (SdCardListener listener : new ArrayList<>(listeners)) {
            listener.onCardList(sdCards);
        }
    }

    @Override
    public void onError(int code) {
        // Device errors reach listeners the same way as onLightError, including the enabled check.
        onLightError(code);
    }

    @Override
    public void onData(byte[] data) {
    }
}
