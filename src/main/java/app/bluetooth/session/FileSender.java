/*
 * Uploads a local file to the device in chunks the device asks for. startTransfer sets running and
 * queues prepareAndSend on a single-thread executor, which computes a check value over the file,
 * opens it and sends a start command with a hashed temporary name, the size and that value, then
 * registers for device events. The start reply sets mtu. After that, onCommandReply serves opCode
 * 29 requests by queuing sendChunks, answers filename requests (32), and ends the session on a
 * result (28) or an abort (30). reportError and release both unregister the session, close the
 * file and clear running.
 */
package app.bluetooth.session;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import app.bt.handler.BaseWatchConnection;
import c.c.e.protocol.callback.DeviceCallbackAdapter;
import c.c.e.protocol.callback.DeviceEventListener;
import app.protocol.command.flag.SetFlagRequest;
import app.protocol.command.setting.DeviceInfoCommand;
import app.protocol.command.setting.FileNameCommand;
import app.protocol.command.setting.LevelCommand;
import app.protocol.command.setting.ScheduleCommand;
import app.protocol.command.setting.SyncCommand;
import c.c.e.packet.model.BaseError;
import c.c.e.packet.model.CommandBase;
import app.sdk.protocol.packet.parameter.LargeFileTransferOpParam;
import app.sdk.protocol.packet.parameter.RawDataParam;
import app.sdk.protocol.packet.parameter.StartLargeFileTransferParam;
import app.telvavio.response.StartLargeFileTransferResponse;
import app.bluetooth.util.WatchLog;

import com.jieli.jl_rcsp.util.CryptoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileSender extends DeviceCallbackAdapter implements TransferSession {
    public String tag = FileSender.class.getSimpleName();
    public BaseWatchConnection client;
    public int mtu;
    public String filePath;
    public RandomAccessFile file;
    public TransferListener listener;
    /**
     * Counts filename requests (opCode 32). It starts at 0, so the eleventh request exceeds
     * maxRetries and fails the transfer.
     */
    public int retryCount = 0;
    public int fileSize = 0;
    public int maxRetries = 9;
    public long startTime;
    public final SendOptions options;
    /**
     * prepareAndSend and every sendChunks run on this one thread in submission order, so reads
     * from the shared file never interleave.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Created in sendFileInfo; the opCode 29 handler reads it, so requests must arrive only after
     * the start command was sent.
     */
    public ChunkTracker tracker;
    public boolean running;
    // 调试输出流
    public FileOutputStream debugOutput;
    public boolean debugEnabled = false;// 调试开关

    /**
     * Runs on the executor. Any IOException, or a zero-length file, is reported as 128 before
     * anything is sent.
     */
    private void prepareAndSend() {
        final File sourceFile = new File(filePath);
        short crc = 0;
        try {
            // Reads the whole file through a separate stream before the RandomAccessFile is
            // opened.
            crc = computeCrc();
            file = new RandomAccessFile(filePath, "r");
            fileSize = (int) sourceFile.length();
            WatchLog.verbose("sen", "\tfile len-->" + sourceFile.length() + "\t stream len " + file.length());
            if (fileSize == 0) {
                reportError(128);
                return;
            }
            file.seek(0);
            final String name = sourceFile.getName();
            // Adding the modification time means an edited file with the same name gets a
            // different temporary name.
            String nameTmp = sourceFile.getName() + sourceFile.lastModified(); //加上修改时间的hash名
            // Eight hex digits of the hash plus ".tmp" and a trailing NUL character. For example,
            // hash 0x1a2b3c4d gives "1a2b3c4d.tmp\0", and a negative hash still prints as eight
            // digits.
            String tmpName = String.format("%08x", nameTmp.hashCode()) + ".tmp\0";
            WatchLog.info("sen", "hash --->" + tmpName.hashCode() + " task isShutdown = " + executor.isShutdown());
            final byte[] pathByte = tmpName.getBytes();
            // Only takes effect when debugEnabled is set; it shares the hash prefix so the copy
            // can be matched to the transfer.
            openDebugFile(String.format("%08x", nameTmp.hashCode()) + ".tmp_" + name);
            sendFileInfo(pathByte, fileSize, crc);
        } catch (IOException e) {
            e.printStackTrace();
            reportError(128);
        }
    }

    /**
     * 发送文件内容
     *
     * @param start 数据偏移
     * @param size  数据大小
     */
    private void sendChunks(int start, int size, CommandBase cmd) {
        try {
            // start equal to fileSize passes this check but clamps size to 0, so no packet is
            // sent.
            if (start < 0 || size < 0 || start > fileSize) {
                reportError(132);
                return;
            }
            file.seek(start);
            // The sum is taken as long so it cannot overflow. Example: fileSize 1000, start 900, size
            // 300 sends only 100 bytes.
            if (((long) start + size) > fileSize) {
                size = fileSize - start;
            }
            byte[] bytes = new byte[size];
            file.read(bytes);


            // 写入调试文件
            if (debugOutput != null) {
                try {
                    debugOutput.write(bytes);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The duplicate-request window grows with the chunk. For example, size 4096 with mtu
            // 256 gives 160 ms, and any chunk of 256 bytes or less gives the 10 ms floor.
            tracker.timeoutMs = (long) Math.max(size * 10.0 / mtu, 10.0);
            // 拆分并发送数据，需要添加seq字段
            int offset = 0;
            int seq = 0;
            while (offset < size) {
                // Example: size 600 with mtu 256 gives packets of 256, 256 and 88 bytes.
                int packetLen = ((offset + mtu) > size) ? (size - offset) : mtu;
                byte[] data = null;
                // The check bytes are added only when both options are on. The layout is then
                // [seq][high][low][payload], otherwise [seq][payload]. With the default options,
                // packets carry only the seq byte.
                if (options.crcEnabled && options.encryptEnabled) {
                    data = new byte[packetLen + 3]; // +1 for seq ,+2 for crc
                    byte[] payload = new byte[packetLen];
                    System.arraycopy(bytes, offset, payload, 0, packetLen);
                    System.arraycopy(payload, 0, data, 3, packetLen);
                    // Computed over this packet's payload alone, starting from 0 and not chained
                    // across packets.
                    short crc16 = CryptoUtil.a(payload, (short) 0);
                    data[1] = (byte) ((crc16 >> 8) & 0xFF); //高位crc
                    data[2] = (byte) (crc16 & 0xFF);//低位crc
                } else {
                    data = new byte[packetLen + 1]; // +1 for seq
                    System.arraycopy(bytes, offset, data, 1, packetLen);
                }
                // seq restarts at 0 on every call, and the byte cast keeps its low 8 bits, so
                // packet 256 is sent as 0 again.
                data[0] = (byte) (seq++); // 序列号值：0~255循环计算
                SetFlagRequest flagRequest = null;
                // Each packet is tagged with the opCode of the request it answers, which is 29
                // when called from onCommandReply.
                if (cmd != null) {
                    RawDataParam dataParam = new RawDataParam(data);
                    dataParam.xmOpCode = cmd.opCode;
                    flagRequest = new SetFlagRequest(dataParam);
                }
                client.sendCommand(flagRequest, 3000, new NoopCallback(this));
                // Advancing by a full mtu overshoots size on the last packet, which ends the loop.
                offset += mtu;
            }
        } catch (IOException e) {
            e.printStackTrace();
            reportError(132);
        }
    }

    /**
     * mtu stays 0 until the start reply arrives, and listener must be assigned separately before
     * any callback can report.
     */
    public FileSender(BaseWatchConnection connection, String path, SendOptions options) {
        this.client = connection;
        this.filePath = path;
        this.options = options;
    }

    /**
     * running is set before the work is queued, so cancel works even while the file is still being
     * prepared.
     */
    public static void startTransfer(FileSender sender) {
        WatchLog.info("sen", " send start cmd to device" + "\tpath = " + sender.filePath);
        sender.running = true;
        sender.executor.execute(sender::prepareAndSend);
    }

    /**
     * Codes with bit 0x80 set index the preparation table by their low 7 bits: 128 is file info,
     * 130 is connection, 131 is the start command, 132 is data sending and 134 is renaming. Other
     * codes from 1 to 4 index the result table directly, and any other value, 0 included, maps to
     * entry 4.
     */
    public void reportError(int errorCode) {
        String msg;
        if ((errorCode & 0x80) == 0x80) { // 过滤准备阶段错误码
            String[] msgs_pre = {"文件信息错误", "正在传输，请重试",
                    "连接异常", "开始命令发送失败", "数据发送失败", "传输环境准备失败",
                    "重命名失败", "文件删除失败", "参数设置失败"};
            msg = msgs_pre[errorCode & 0x7f];
        } else {
            String[] msgs = {"成功", "写失败", "数据超出范围", "文件CRC校验失败", "未知错误"};
            msg = msgs[errorCode >= 1 && errorCode < 5 ? errorCode : 4];
        }
        WatchLog.debug("sen", "大文件传输失败：" + msg);
        // Releasing first means the session already reports inactive when the listener is called.
        release(); // 发送失败
        if (listener != null) {
            // The check compares the thread's name, not its looper. Any other thread posts the
            // callback to the main looper.
            if (Thread.currentThread().getName().equalsIgnoreCase("main")) {
                listener.onError(errorCode, msg);
            } else {
                new Handler(Looper.getMainLooper()).post(() -> {
                    deliverError(errorCode, msg);
                });
            }
        }
    }

    private void deliverError(int errorCode, String message) {
        listener.onError(errorCode, message);
    }

    /**
     * Unregisters from the connection, closes both streams and clears running. The executor is
     * left running.
     */
    public final void release() {
        client.removeListener(this);
        try {
            if (file != null) {
                file.close();
            }
            // 关闭调试流
            if (debugOutput != null) {
                try {
                    debugOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        running = false;
    }

    @Override
    public boolean isActive() {
        return running;
    }

    @Override
    public void cancel(byte reason) {
        // The session is released and onCancel(-1) reported whether the device replies to the
        // sync or the command errors.
        if (!running) {
            return;
        }
        SyncCommand cmd = new SyncCommand();
        client.sendCommand(cmd, 3 * 1000, new DeviceEventListener() {
            @Override
            public void onError(BluetoothDevice device, BaseError error) {
                release();
                if (listener != null) {
                    listener.onCancel(-1);
                }
            }

            @Override
            public void onReply(BluetoothDevice device, CommandBase cmd) {
                release();
                if (listener != null) {
                    listener.onCancel(-1);
                }
            }
        });
    }

    @Override
    public void onStatus(BluetoothDevice device, int status) {
        // A status of 0 ends the transfer as a connection error (130).
        if (status == 0) {
            reportError(130); // 连接异常
        }
    }

    @Override
    public void onCommandReply(BluetoothDevice device, CommandBase cmd) {
        switch (cmd.opCode) {
            // The command is echoed back with status 0 before the result is acted on. levelValue 0
            // finishes with progress 100, and any other value goes through reportError's result
            // table.
            case 28: { // 传输结束，回复并处理结果
                long elapsed = System.currentTimeMillis() - startTime;
                WatchLog.verbose("sen", "transfer file take time -->" + elapsed);
                LevelCommand levelCommand = (LevelCommand) cmd;
                LevelCommand.LevelBody body = levelCommand.param;
                levelCommand.status = 0;
                client.sendPacket(levelCommand, null);
                int result = body.levelValue;
                if (result == 0) {
                    String msg = "文件数据传输完成 reason = " + result;
                    WatchLog.verbose("sen", msg);
                    release();
                    if (listener != null) {
                        listener.onProgress(100);
                        listener.onFinish();
                    }
                } else {
                    reportError(result);
                    WatchLog.debug("sen", "传输失败 reason = " + result);
                }
            }
            break;
            case 29: { // 设备请求指定偏移和大小的数据
                // Until the start reply sets mtu, requests are dropped. With mtu 0, sendChunks
                // would never advance its offset.
                if (mtu == 0) {
                    WatchLog.debug("sen", "mtu is 0");
                    return;
                }
                DeviceInfoCommand infoCommand = (DeviceInfoCommand) cmd;
                LargeFileTransferOpParam param = infoCommand.param;
                int offset = param.offset;
                int len = param.length;
                // The same offset asked again within timeoutMs of the last request is dropped.
                // With a 160 ms window, a repeat after 100 ms is ignored but one after 200 ms is
                // resent. lastOffset starts at -1, so the first request always passes.
                if (tracker.lastOffset == offset) {
                    long time = System.currentTimeMillis();
                    long elapsed = time - tracker.lastTime;
                    if (elapsed < tracker.timeoutMs) {// 大概率是粘包导致收到同样的命令
                        WatchLog.warn(tag, "粘包导致收到同样的命令");
                        return;
                    }
                }
                tracker.lastOffset = offset;
                tracker.lastTime = System.currentTimeMillis();
                // Progress is reported only once offset passes 512. For example, offset 5000 of
                // 20000 gives 25.
                if (offset > 512) {
                    int progress = 0;
                    if(fileSize == 0) {
                        progress = 0;
                    }else{
                        float rate = offset * 1.0f / fileSize;
                        progress = (int) (rate * 100);
                    }
                    if (listener != null) {
                        listener.onProgress(progress);
                    }
                }
                // Reading and sending run on the executor, after any chunk already queued, not on
                // the callback thread.
                executor.execute(() -> sendChunks(offset, len, cmd));
            }
            break;
            case 30: { // 结束传输（异常操作）
                release();
                if (listener != null) {
                    listener.onCancel(-1);
                }
            }
            break;
            case 32: { // 重新获取文件名称
                String name = new File(filePath).getName();
                // Removes control characters and spaces (0x00 to 0x20); for example, "my song.mp3"
                // is sent as "mysong.mp3".
                name = name.replaceAll("[\\x00-\\x20]", ""); // 去除空格
                WatchLog.verbose("sen", "获取文件名称 " + "\tretryName = " + retryCount + "\tname = " + name + "\t" + cmd);
                FileNameCommand fileNameCommand = (FileNameCommand) cmd;
                FileNameCommand.FileNameBody body = new FileNameCommand.FileNameBody(name, retryCount);
                fileNameCommand.param = body;
                int result = 0;
                // retryCount values 0 to 9 reply with status 0. At 10 the reply carries status 1
                // and the transfer fails with 134, and the count still increments.
                if (retryCount > maxRetries) {
                    result = 1;
                }
                fileNameCommand.status = result;
                fileNameCommand.opCodeSn = cmd.opCodeSn;
                client.sendPacket(fileNameCommand, null);
                if (retryCount > maxRetries) {
                    reportError(134);
                }
                retryCount++;
            }
            break;
        }
    }

    /**
     * Reads the file in 2048-byte blocks, passing each block and the previous value to
     * CryptoUtil.a, starting from 0. Copying only count bytes keeps a short last block free of
     * stale bytes. len comes from available() and is only logged.
     */
    public final short computeCrc() throws IOException {
        FileInputStream input = null;
        long time = System.currentTimeMillis();
        try {
            input = new FileInputStream(filePath);
            long len = input.available();
            byte[] buf = new byte[2048];
            int count = 0;
            short crc16 = 0;
            do {
                count = input.read(buf);
                if (count == -1) {
                    break;
                }
                byte[] block = Arrays.copyOfRange(buf, 0, count);
                crc16 = CryptoUtil.a(block, crc16);
            } while (count != -1);
            long useTime = System.currentTimeMillis() - time;
            String msg = "crc 16 task time = " + useTime + "\tfile size = " + len;
            WatchLog.verbose(tag, msg);
            return crc16;
        } finally {
            if (input != null) {
                input.close();
            }
        }
    }

    //有调试文件创建例子
    public final void openDebugFile(final String name) {
        if (!debugEnabled) return;
        try {
            String path = "/storage/emulated/0/Android/data/com.example.sampleapp/files/music_tmp" + File.separator + name;
            File file = new File("/storage/emulated/0/Android/data/com.example.sampleapp/files/music_tmp");
            if (!file.exists()) file.mkdirs();
            File testFile = new File(path);
            // 删除已存在的文件
            if (testFile.exists()) {
                testFile.delete();
            }
            // 创建新文件
            testFile.createNewFile();
            WatchLog.debug(tag, "test path = " + path);
            debugOutput = new FileOutputStream(path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * startTime and a fresh tracker are set before the command goes out. A reply with nonzero
     * status, or an error, is reported as 131, and status 0 takes mtu from the response.
     */
    public final void sendFileInfo(byte[] nameByte, int fileSize, short crc16) {
        StartLargeFileTransferParam param = new StartLargeFileTransferParam(nameByte, fileSize, crc16);
        ScheduleCommand startFileCommand = new ScheduleCommand(param);
        startTime = System.currentTimeMillis();
        tracker = new ChunkTracker();
        tracker.lastTime = startTime;
        client.sendCommand(startFileCommand, 3 * 1000, new DeviceEventListener() {
            @Override
            public void onError(BluetoothDevice device, BaseError error) {
                reportError(131);
            }

            @Override
            public void onReply(BluetoothDevice device, CommandBase cmd) {
                if (cmd.status == 0) {
                    ScheduleCommand startFileCommand = (ScheduleCommand) cmd;
                    StartLargeFileTransferResponse response = (StartLargeFileTransferResponse) startFileCommand.response;
                    mtu = response.transferMtu;
                } else {
                    reportError(131);
                }

            }
        });
        // Registered after the start command is queued, so device requests reach onCommandReply
        // from then on.
        client.addListener(this);
    }

    /**
     * lastOffset -1 never matches a real offset, and timeoutMs keeps its 50 ms value until the
     * first sendChunks sets it.
     */
    public static class ChunkTracker {
        public long lastOffset = -1;
        public long lastTime;
        public long timeoutMs = 50L;
    }


    /**
     * By default the check value is on and encryption is off, so sendChunks adds only the seq
     * byte.
     */
    public static class SendOptions {
        public boolean crcEnabled = true;
        public boolean encryptEnabled = false;
        public int mode;
    }
}
