/*
 * Collects a file sent by the device in raw data packets and follows the read session's replies.
 * onCommandResult accepts packets tagged 36, checks that each one's leading 4-byte offset equals
 * lastOffset, appends the rest to output and advances lastOffset. onCommandReply handles
 * ReadFileCommand replies and, on a successful end, copies a buffered stream into data. Every
 * handler does nothing while active is false, and output must be set before data arrives.
 */
package app.bluetooth.session;

import android.bluetooth.BluetoothDevice;

import c.c.e.protocol.callback.DeviceCallbackAdapter;
import app.protocol.command.flag.SetFlagRequest;
import app.telvavio.command.setting.ReadFileCommand;
import c.c.e.packet.model.BaseParameter;
import c.c.e.packet.model.CommandBase;
import app.sdk.protocol.packet.parameter.RawDataParam;
import app.bluetooth.util.ByteUtils;
import app.bluetooth.util.WatchLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class BaseFileReceiver extends DeviceCallbackAdapter implements TransferSession {
    public boolean active;
    public OutputStream output;
    public int lastOffset;
    public byte[] data;

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void cancel(byte reason) {
        if (active) {
            abort(reason);
            throw null;
        }
    }

    @Override
    public void onStatus(BluetoothDevice device, int status) {
        if (active) {
            throw null;
        }
    }

    @Override
    public void onCommandReply(BluetoothDevice device, CommandBase cmd) {
        if (!active) {
            return;
        }
        if (cmd.opCode != 36) {
            return;
        }
        ReadFileCommand command = (ReadFileCommand) cmd;
        ReadFileCommand.Param param = command.param;
        byte op = param.op;
        // -128 is the end reply whose result is checked below and -127 is a cancel. Any other op
        // is turned into a reply with the same sequence number, status 0 and a fresh Param for
        // that op.
        if (op != -128) {
            if (op == -127) {
                ReadFileCommand.CancelParam cancelParam = (ReadFileCommand.CancelParam) param;
                throw null;
            }
            command.param = param;
            command.opCodeSn = cmd.opCodeSn;
            command.status = 0;
            command.param = new ReadFileCommand.Param(op);
            throw null;
        }
        if (((ReadFileCommand.EndParam) param).result != 0) {
            throw null;
        }
        // Only an in-memory stream can be copied into data; any other stream leaves data
        // unchanged.
        if (output != null && output instanceof ByteArrayOutputStream) {
            data = ((ByteArrayOutputStream) output).toByteArray();
        }
        throw null;
    }

    @Override
    public void onCommandResult(BluetoothDevice device, CommandBase cmd) {
        WatchLog.debug(null, "onRcspDataCmd-->" + cmd);
        if (!active) {
            return;
        }
        if (cmd.opCode != 1) {
            return;
        }
        BaseParameter param = ((SetFlagRequest) cmd).param;
        if (((RawDataParam) param).xmOpCode != 36) {
            return;
        }
        // 前 4 字节为数据偏移，其后为文件数据
        byte[] data = ((RawDataParam) param).data;
        // A packet shorter than 4 bytes has no room for its offset and ends the session with
        // reason 1.
        if (data == null || data.length < 4) {
            abort((byte) 1);
            return;
        }
        int offset = ByteUtils.readInt(data, 0, 4);
        WatchLog.debug(null, "offset = " + offset + "\tlastOffset = " + lastOffset + "\tdata len = " + data.length
                + "\t lost size = " + (offset - lastOffset));
        // Offsets must continue exactly where the last packet ended. For example, lastOffset 200
        // with a packet at 180 or 260 is a repeat or a gap and aborts.
        if (lastOffset != offset) {
            abort((byte) 1);
            throw null;
        }
        // Example: a packet at offset 200 holding 104 bytes carries 100 bytes of file data, so the
        // next packet must start at 300.
        lastOffset = offset + data.length - 4;
        try {
            output.write(data, 4, data.length - 4);
            return;
        } catch (IOException e) {
            e.printStackTrace();
            abort((byte) 1);
            e.getMessage();
            throw null;
        }
    }

    public final void abort(byte reason) {
        WatchLog.debug("sen", "取消获取文件");
        if (active) {
            throw null;
        }
    }
}
