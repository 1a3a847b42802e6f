/*
 * Links the SD-card manager hub and a file transfer to the caller's callbacks. stop registers this
 * session as a ManagerHub listener, creates a PackResFormat and refreshes the OTA-resource state.
 * start cancels an active transfer, shuts down the executor, unregisters the session and releases
 * the format. TransferListener events are posted to the main looper, where finishProgress reports
 * the result to progressListener and, for a FileReceiver, to dataCallback. SdCardListener events
 * answer a pending listCallback with the flash folder's files, or select the flash card.
 */
package app.session.transfer;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import app.base.util.ErrorCode;
import app.ble.parse.BleController;
import app.bluetooth.session.FileReceiver;
import app.bluetooth.session.FileSender;
import app.bluetooth.session.TransferListener;
import app.bluetooth.session.TransferSession;
import app.bt.handler.BaseWatchConnection;
import app.common.callback.ProgressListener;
import app.common.model.FileItem;
import c.c.e.protocol.command.CommandCallback;
import c.c.e.packet.model.BaseError;
import app.sdcard.ManagerHub;
import app.sdcard.callback.SdCardListener;
import app.sdcard.model.FileStruct;
import app.sdcard.model.FolderEntry;
import app.sdcard.model.SdCardBean;
import app.session.BaseSession;
import app.bluetooth.util.WatchLog;

import com.jieli.jl_fatfs.tool.PackResFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件/Flash传输会话管理器
 */
public class FileTransferSession extends BaseSession implements SdCardListener, TransferListener {
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public ProgressListener progressListener;
    /**
     * dataCallback receives a FileReceiver's bytes and is cleared once it has been answered.
     * listCallback receives the flash file list and is cleared only after a successful result, so
     * the error paths leave it pending.
     */
    public CommandCallback<byte[]> dataCallback;
    public CommandCallback<ArrayList<FileItem>> listCallback;
    public TransferSession transferState;
    public PackResFormat packFormat;

    public FileTransferSession(BaseWatchConnection connection, BleController controller) {
        super(connection, controller);
    }

    @Override
    public void start() {
        // An active transfer is cancelled with 0 before the other resources are released, and the
        // reference is dropped at the end.
        if (transferState != null && transferState.isActive()) {
            transferState.cancel((byte) 0);
        }
        if (!executor.isShutdown()) executor.shutdownNow();
        ManagerHub.getInstance().listeners.remove(this);
        if (packFormat != null) {
            packFormat.libDestroy(packFormat.a);
            packFormat.a = 0L;
            packFormat = null;
        }
        transferState = null;
    }

    @Override
    public void stop() {
        ManagerHub hub = ManagerHub.getInstance();
        // The contains check keeps repeated stop calls from registering this listener twice.
        if (!hub.listeners.contains(this)) {
            hub.listeners.add(this);
        }
        if (packFormat == null) {
            packFormat = new PackResFormat();
        }
        BluetoothDevice device = connection.connectedDevice;
        // Info is null for a device the registry does not know; then the OTA flag is left as it
        // was and getExtFlashMsg is not called.
        if (deviceStore.getInfo(device) != null) {
            otaResource = deviceStore.getInfo(device).type == 1;
            WatchLog.info(logTag, "isOTAResource = " + otaResource);
            if (otaResource) {
                controller.onOtaResource(device);
            }
            deviceStore.getExtFlashMsg(device);
        }
    }

    private FileItem convert(FileStruct file) {
        FileItem item = null;
        if (file != null) {
            item = new FileItem();
            item.cluster = file.cluster;
            item.name = file.name;
            item.path = "fat://" + item.cluster;
            item.devIndex = file.devIndex;
            item.fileNum = file.fileNum;
            item.isFile = file.isFile;
            item.unicode = file.unicode;
        }
        return item;
    }

    /**
     * Returns the first card of type 2, or null when no card has that type, including for an empty
     * list.
     */
    public final SdCardBean findFlashStorage(List<SdCardBean> cards) {
        SdCardBean flash = null;
        for (SdCardBean card : cards) {
            if (card.type == 2) {
                flash = card;
                break;
            }
        }
        return flash;
    }

    private void updateProgress(float progress) {
        if (progressListener != null) {
            progressListener.onProgress(progress);
        }
    }

    private void finishProgress(int result) {
        WatchLog.debug(logTag, "-callbackProgressStop- result = " + result);
        if (progressListener != null) {
            progressListener.onStop(result);
            progressListener = null;
        }
        // Only a FileReceiver transfer answers dataCallback: result 0 hands over the received
        // data, and any other result becomes a BaseError with the ErrorCode description.
        if (transferState instanceof FileReceiver) {
            if (dataCallback != null) {
                if (result == 0) {
                    dataCallback.onResult(((FileReceiver) transferState).data);
                } else {
                    dataCallback.onError(new BaseError(result
                            , ErrorCode.getDescription(result)));
                }
                dataCallback = null;
            }
        }
    }

    /**
     * Runs finishProgress on the main looper, so listener and callback calls happen there whatever
     * thread reports the result.
     */
    public final void postProgressStop(int errorCode) {
        mainHandler.post(() -> finishProgress(errorCode));
    }

    private void notifyPathChanged() {
        if (progressListener != null) {
            String filePath = null;
            if (transferState instanceof FileSender) {
                filePath = ((FileSender) transferState).filePath;
            }
            progressListener.onPathChanged(filePath);
        }
    }

    @Override
    public void onOnline(boolean isOnline) {
        // Going offline selects the flash card again, which may be null. Coming online matters
        // only while a list request is pending: no flash card gives 38, no folder gives 4, a
        // checked folder answers with its converted files, and otherwise the flash card is
        // selected again.
        if (!isOnline) {
            SdCardBean flash = findFlashStorage(ManagerHub.getInstance().getCardList());
            ManagerHub.getInstance().selectFlash(flash);
        } else {
            if (listCallback != null) {
                SdCardBean flash = findFlashStorage(ManagerHub.getInstance().getCardList());
                WatchLog.debug(logTag, "-listWatchList- flash = " + flash);
                if (flash == null) {
                    listCallback.onError(new BaseError(38
                            , ErrorCode.getDescription(38)));
                    return;
                }
                FolderEntry folder = ManagerHub.getInstance().getFolder(flash);
                WatchLog.debug(logTag, "-listWatchList- folder = " + folder);
                if (folder == null) {
                    listCallback.onError(new BaseError(4
                            , ErrorCode.getDescription(4)));
                    return;
                }
                List<FileStruct> files = folder.getFileStructs();
                if (folder.isChecked(false)) {
                    ArrayList<FileItem> items = new ArrayList<>();
                    for (FileStruct file : files) items.add(convert(file));
                    listCallback.onResult(items);
                    listCallback = null;
                } else {
                    ManagerHub.getInstance().selectFlash(flash);
                }
            }
        }
    }

    @Override
    public void onBusy(boolean isBusy) {

    }

    @Override
    public void onCardList(List<SdCardBean> cardList) {
        SdCardBean flash = findFlashStorage(cardList);
        WatchLog.info(logTag, "-onSdCardStatusChange- flash = " + flash);
        // Reports status 0 when a type-2 card is present and 38 otherwise.
        controller.notifyStatus(flash != null ? 0 : 38);
    }

    @Override
    public void onFileList(List<FileStruct> fileList) {

    }

    @Override
    public void onError(int errorCode) {
        if (listCallback != null) {
            // The hub's errorCode is not passed on: the pending list callback gets -1 with an
            // empty message and stays set.
            listCallback.onError(new BaseError(-1, ""));
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onCancel(int reason) {
        WatchLog.info(logTag, "-Transfer- onCancel ==== >>> reason = " + reason);
        // Transfer outcomes map to result codes: cancel gives 39, error 28 and finish 0, and each
        // reaches finishProgress on the main looper.
        postProgressStop(39);
    }

    @Override
    public void onError(int code, String message) {
        WatchLog.error(logTag, "-Transfer- onError ==== >>> code = " + code + ", message = " + message);
        postProgressStop(28);
    }

    @Override
    public void onReady() {
        // notifyPathChanged reports the FileSender's path, or null for any other kind of transfer.
        mainHandler.post(this::notifyPathChanged);
    }

    @Override
    public void onProgress(int progress) {
        // The int progress is widened to float for the listener.
        mainHandler.post(() -> updateProgress(progress));
    }

    @Override
    public void onFinish() {
        WatchLog.debug(logTag, "-Transfer- onFinish ==== >>> ");
        postProgressStop(0);
    }
}
