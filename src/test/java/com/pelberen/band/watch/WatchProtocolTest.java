/*
 * Exercises the watch protocol's pieces directly, without a band: frame encoding and FrameParser,
 * the target-info parser, drive updates in ManagerHub, reply matching in DeviceConnectionImpl,
 * file-name bodies and FileSender errors. Frames are written in hex as a three-byte header, a flag
 * byte, an opcode, a two-byte length, the counted bytes and a closing EF. The length counts
 * everything between itself and that EF. Every test starts from the state a new BandRig sets up.
 */
package com.pelberen.band.watch;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.pelberen.band.BandRig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ble.parse.DeviceConnectionImpl;
import app.ble.parse.DeviceRegistry;
import app.ble.parse.OperationCache;
import app.ble.parse.ParseHelper;
import app.bluetooth.BluetoothController;
import app.bluetooth.session.FileSender;
import app.bluetooth.session.TransferListener;
import app.bt.parse.FrameParser;
import app.protocol.command.ToggleCommand;
import app.protocol.command.reset.ResetCommand;
import app.protocol.command.setting.FileNameCommand;
import app.sdcard.ManagerHub;
import app.sdcard.model.SdCardBean;
import app.sdk.protocol.packet.bean.DeviceInfo;
import app.sdk.protocol.packet.bean.DeviceStatus;
import app.sdk.protocol.packet.command.sys.SysInfoCommand;
import app.sdk.protocol.packet.parameter.GetSysInfoParam;
import c.c.e.packet.PacketInfo;
import c.c.e.packet.model.BaseError;
import c.c.e.packet.model.BasePacket;
import c.c.e.packet.model.CommandBase;
import c.c.e.protocol.callback.DeviceEventListener;
import c.c.e.protocol.command.DeviceCommandAdapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The watch link's rules: frames, target info, drive lists, reply matching, file names, transfer errors. */
@RunWith(RobolectricTestRunner.class)
public class WatchProtocolTest {

    /**
     * This device is the key for registry entries, cached operations and pending commands
     * throughout.
     */
    private final BluetoothDevice watch = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BandRig.WATCH_MAC);

    @Before
    public void resetTheApp() {
        new BandRig();
    }

    /**
     * Parses spaced hex into bytes; digits must come in pairs.
     */
    static byte[] hex(String text) {
        String digits = text.replace(" ", "");
        // The leading "1" keeps leading zero bytes that BigInteger would drop, and copyOfRange
        // cuts it off again: "00 0A" becomes 0x1000A, whose bytes 01 00 0A lose the first to give
        // 00 0A.
        byte[] bytes = new BigInteger("1" + digits, 16).toByteArray();
        return Arrays.copyOfRange(bytes, 1, bytes.length);
    }

    @Test
    public void framesCarryTheirLengthAndComeBackWholeFromSplitNotifications() {
        SysInfoCommand command = new SysInfoCommand(new GetSysInfoParam((byte) 0xFF, 4));
        // A fixed sequence number makes the frame's sequence byte predictable.
        command.opCodeSn = 9;
        byte[] frame = ParseHelper.encodePacket(ParseHelper.commandToPacket(command, 1));
        // Length 0006 counts the sequence 09 and the five parameter bytes FF 00000004 from
        // GetSysInfoParam(0xFF, 4).
        assertArrayEquals(hex("FEDCBA C0 07 0006 09 FF00000004 EF"), frame);

        FrameParser parser = new FrameParser();
        // A stray 55 comes before the first frame, and the stream is fed five bytes at a time so
        // headers and payloads split across calls. The parser has to skip that byte and carry
        // partial frames over.
        byte[] stream = hex("55 FEDCBA 00 07 0003 00 09 FF EF FEDCBA 80 01 0004 03 0C ABCD EF");
        List<BasePacket> packets = new ArrayList<>();
        for (int offset = 0; offset < stream.length; offset += 5) {
            packets.addAll(parser.parse(Arrays.copyOfRange(stream, offset, Math.min(stream.length, offset + 5))));
        }
        assertEquals(2, packets.size());
        BasePacket reply = packets.get(0);
        assertEquals(0, reply.type);
        assertEquals(7, reply.opCode);
        assertEquals(9, reply.opCodeSn);
        // The reply's three counted bytes are status 00, sequence 09 and parameter FF.
        assertArrayEquals(hex("FF"), reply.paramData);
        BasePacket data = packets.get(1);
        assertEquals(1, data.type);
        assertEquals(0, data.hasResponse);
        assertEquals(3, data.opCodeSn);
        assertEquals(12, data.xmOpCode);
        // The data frame's four counted bytes are sequence 03, opcode 0C (12) and parameters ABCD;
        // flag 80 reads as type 1 with no response wanted.
        assertArrayEquals(hex("ABCD"), data.paramData);
    }

    @Test
    public void targetInfoTlvFillsTheInfoUntilAnUnknownType() {
        BasePacket packet = new BasePacket();
        // Each entry is a length, a type and a value, where the length counts the type byte: 07 02
        // carries six address bytes, 07 04 six more, and 05 0D four. Type 55 is unknown, so
        // parsing stops there, the entry after it is never read, and vid stays 0.
        packet.paramData = hex("07 02 C12233A1B2C3  07 04 00000000 00 0A  05 0D 0200 0100  02 55 00  05 0A 05D6 000A");
        DeviceInfo info = new DeviceInfo();
        ParseHelper.parseTargetInfo(watch, info, packet);
        assertEquals(BandRig.WATCH_MAC, info.edrAddress);
        assertTrue(info.supportUsb && info.supportSd1);
        assertFalse(info.supportSd0);
        // The first two bytes of the 0D entry, 0200 = 512, go to the registry entry rather than
        // into info.
        assertEquals(512, DeviceRegistry.getInstance().getEntry(watch).maxReceiveMtu);
        assertEquals(0, info.vid);
    }

    @Test
    public void driveUpdatesKeepTheSupportedDrivesWithTheirHandles() {
        BluetoothController controller = BluetoothController.getInstance();
        controller.targetDevice = watch;
        BasePacket update = FrameParser.toPacket(hex("FEDCBA 80 09 0016 00 FF 12 02 1B 00000001 00000002 00000003 00000004 05 EF"));
        ManagerHub.getInstance().callback.onCommandReply(watch, ParseHelper.packetToCommand(watch, update));
        // Before the device has a registry entry, the update yields no drives.
        assertTrue(ManagerHub.getInstance().getCardList().isEmpty());
        DeviceStatus status = new DeviceStatus();
        status.deviceInfo = new DeviceInfo();
        status.deviceInfo.supportSd0 = true;
        status.deviceInfo.supportSd1 = true;
        status.deviceInfo.featureFlags = 0x08;
        DeviceRegistry.getInstance().putEntry(watch, status);
        // With sd0, sd1 and flag 0x08 in the registry, the same update lists three drives.
        ManagerHub.getInstance().callback.onCommandReply(watch, ParseHelper.packetToCommand(watch, update));

        List<SdCardBean> cards = ManagerHub.getInstance().getCardList();
        assertEquals(3, cards.size());
        assertEquals(1, cards.get(0).index);
        assertTrue(cards.get(0).online);
        assertEquals(2, cards.get(0).devHandler);
        assertEquals(2, cards.get(1).index);
        assertFalse(cards.get(1).online);
        assertEquals(4, cards.get(2).index);

        update = FrameParser.toPacket(hex("FEDCBA 80 09 0013 00 FF 10 02 1B 00000001 00000002 00000003 0000 EF"));
        ManagerHub.getInstance().callback.onCommandReply(watch, ParseHelper.packetToCommand(watch, update));
        // A second update changes drive 2's handle to 3.
        assertEquals(3, ManagerHub.getInstance().getCardList().get(1).devHandler);
    }

    @Test
    public void flashCommandsReadTheirChecksumAndPassAPathOnToListeners() {
        ResetCommand check = (ResetCommand) ParseHelper.packetToCommand(watch, FrameParser.toPacket(hex("FEDCBA 80 1A 0005 00 08 00 1234 EF")));
        // The last two counted bytes become the CRC-16 0x1234.
        assertEquals(0x1234, check.param.crc16);

        BluetoothController controller = BluetoothController.getInstance();
        List<String> names = new ArrayList<>();
        controller.opResults.listeners.add(new DeviceCommandAdapter() {
            @Override
            public void onDeviceName(BluetoothDevice device, String name) {
                names.add(name);
            }
        });
        BasePacket path = FrameParser.toPacket(hex("FEDCBA 80 1A 0008 00 03 02 612E62696E EF"));
        // The reply goes through the controller's connection callback, and listeners on opResults
        // receive the name from its last five bytes; the 10 ms wait lets that delivery run.
        controller.connectionCallback.onCommandReply(watch, ParseHelper.packetToCommand(watch, path));
        BandRig.wait(10);
        assertEquals(Arrays.asList("a.bin"), names);
    }

    @Test
    public void aReplyAnswersOnlyTheCommandWithItsOpcodeAndSequenceNumber() {
        BluetoothController controller = BluetoothController.getInstance();
        controller.connectedDevice = watch;
        DeviceConnectionImpl connection = new DeviceConnectionImpl(controller);
        SysInfoCommand command = new SysInfoCommand(new GetSysInfoParam((byte) 0xFF, 4));
        command.opCodeSn = 4;
        List<CommandBase> replies = new ArrayList<>();
        PacketInfo waiting = new PacketInfo();
        waiting.device = watch;
        waiting.basePacket = ParseHelper.commandToPacket(command, 1);
        waiting.callback = new DeviceEventListener() {
            @Override
            public void onError(BluetoothDevice device, BaseError error) {
            }

            @Override
            public void onReply(BluetoothDevice device, CommandBase reply) {
                replies.add(reply);
            }
        };
        // The command is queued by hand, as if it had been sent with opcode 7 and sequence 4.
        connection.pending.add(waiting);
        // The first frame has the right opcode but sequence 5; the second has sequence 4 but
        // opcode 8. Only the third matches both.
        for (String frame : new String[]{"FEDCBA 00 07 0003 00 05 FF EF", "FEDCBA 00 08 0003 00 04 FF EF", "FEDCBA 00 07 0003 00 04 FF EF"}) {
            PacketInfo received = new PacketInfo();
            received.device = watch;
            received.recvData = hex(frame);
            connection.onDataReceived(received);
            BandRig.wait(10);
        }
        assertEquals(1, replies.size());
        assertEquals(4, replies.get(0).opCodeSn);
        // Once matched, the command leaves the pending list.
        assertTrue(connection.pending.isEmpty());

        ToggleCommand toggle = new ToggleCommand(new ToggleCommand.ToggleDefaultBody());
        toggle.opCodeSn = 5;
        // The cache key is device, opcode 33 (0x21) and sequence 5, the same pair the refusing
        // frame carries.
        OperationCache.getInstance().operations.put(OperationCache.keyOf(watch, 33, 5), toggle);
        PacketInfo toggling = new PacketInfo();
        toggling.device = watch;
        toggling.basePacket = ParseHelper.commandToPacket(toggle, 1);
        toggling.callback = waiting.callback;
        connection.pending.add(toggling);
        PacketInfo refused = new PacketInfo();
        refused.device = watch;
        // Length 0002 covers only status 01 and sequence 05, with no parameters.
        refused.recvData = hex("FEDCBA 00 21 0002 01 05 EF");
        connection.onDataReceived(refused);
        BandRig.wait(10);
        assertEquals(2, replies.size());
        // A refusal still reaches onReply, carrying status 1.
        assertEquals(1, replies.get(1).status);
    }

    @Test
    public void fileNamesTakeTheShortFormOrTheLongFormWithItsShortName() throws Exception {
        // Short form: the stem, the index as three digits and the extension, followed by two zero
        // bytes, all GBK.
        assertArrayEquals("song007.mp3\0\0".getBytes("GBK"), new FileNameCommand.FileNameBody("song.mp3", 7).toBytes());
        ByteArrayOutputStream longForm = new ByteArrayOutputStream();
        longForm.write("\\U".getBytes("GBK"));
        longForm.write("longtrack012.mp3".getBytes("UTF-16LE"));
        longForm.write("&&longt012.mp3\0\0".getBytes("GBK"));
        // Long form: "\U" in GBK, the full name with its index in UTF-16LE, then in GBK "&&", a
        // short name from the first five stem letters plus the index, and two zero bytes.
        assertArrayEquals(longForm.toByteArray(), new FileNameCommand.FileNameBody("longtrack.mp3", 12).toBytes());
    }

    @Test
    public void transferErrorsAreReportedWithTheirMessages() {
        // The path does not exist, and the test only calls reportError.
        FileSender sender = new FileSender(BluetoothController.getInstance(), "/none", new FileSender.SendOptions());
        List<String> errors = new ArrayList<>();
        sender.listener = new TransferListener() {
            @Override
            public void onReady() {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onError(int code, String message) {
                errors.add(code + " " + message);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onCancel(int reason) {
            }
        };
        // Each code reaches onError with its own message text, which the listener joins with a
        // space; the 10 ms wait lets the deliveries run.
        sender.reportError(131);
        sender.reportError(3);
        sender.reportError(9);
        BandRig.wait(10);
        assertEquals(Arrays.asList("131 开始命令发送失败", "3 文件CRC校验失败", "9 未知错误"), errors);
    }
}
