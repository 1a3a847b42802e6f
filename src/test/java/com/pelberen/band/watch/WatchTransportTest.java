package com.pelberen.band.watch;

import android.bluetooth.BluetoothDevice;

import com.pelberen.band.BandRig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.ble.parse.OperationCache;
import app.bluetooth.BluetoothController;
import app.bluetooth.session.FileSender;
import app.bluetooth.session.TransferListener;
import app.sdk.protocol.packet.command.sys.SysInfoCommand;
import app.sdk.protocol.packet.parameter.GetSysInfoParam;
import c.c.e.packet.model.BaseError;
import c.c.e.packet.model.CommandBase;
import c.c.e.protocol.callback.DeviceEventListener;
import standin.StandInWatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The watch link's error paths with the stand-in watch connected. */
@RunWith(RobolectricTestRunner.class)
public class WatchTransportTest {

    @Test
    public void aRefusedCopyAndAnUnansweredCommandEndInTheirErrors() throws Exception {
        new BandRig();
        StandInWatch watch = new StandInWatch(BandRig.WATCH_MAC, 1);
        BluetoothController controller = BluetoothController.getInstance();
        controller.connectDevice(watch.device);
        BandRig.wait(1000);

        File song = File.createTempFile("song", ".mp3");
        Files.write(song.toPath(), new byte[100]);
        FileSender sender = new FileSender(controller, song.getPath(), new FileSender.SendOptions());
        List<Integer> transferErrors = new ArrayList<>();
        sender.listener = new TransferListener() {
            @Override
            public void onReady() {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onError(int code, String message) {
                transferErrors.add(code);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onCancel(int reason) {
            }
        };
        FileSender.startTransfer(sender);
        for (int i = 0; i < 300 && transferErrors.isEmpty(); i++) {
            Thread.sleep(10);
            BandRig.wait(10);
        }
        assertEquals(131, (int) transferErrors.get(0));

        watch.silent = true;
        int framesBefore = watch.received.size();
        List<BaseError> errors = new ArrayList<>();
        controller.sendCommand(new SysInfoCommand(new GetSysInfoParam((byte) 0xFF, 4)), 500, new DeviceEventListener() {
            @Override
            public void onError(BluetoothDevice device, BaseError error) {
                errors.add(error);
            }

            @Override
            public void onReply(BluetoothDevice device, CommandBase command) {
            }
        });
        BandRig.wait(1400);
        assertTrue(errors.isEmpty());
        BandRig.wait(200);
        assertEquals(3, watch.received.size() - framesBefore);
        assertEquals(160, errors.get(0).code);
        assertEquals(7, errors.get(0).opCode);
        assertTrue(OperationCache.getInstance().operations.isEmpty());
    }
}
