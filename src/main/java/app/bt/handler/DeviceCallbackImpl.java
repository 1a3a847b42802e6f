/*
 * Turns protocol callbacks from the device into drive-list, light-state and data events for a
 * DeviceListener and a DataListener, and answers some commands the device sends. When onEnabled
 * reports true it requests system info, and ResultForwarder passes the drives decoded by
 * parseSdCards to deviceListener. Later op code 9 updates are decoded the same way but filtered by
 * the device's entry in DeviceRegistry. Op code 13 and 16 commands are reported and then sent back
 * through deviceManager with status 0. Its own DeviceListener and DataListener methods pass
 * straight through to the held listeners.
 */
package app.bt.handler;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.BluetoothController;
import app.ble.parse.DeviceRegistry;
import c.c.e.protocol.callback.DeviceCallbackAdapter;
import app.protocol.command.flag.SetFlagRequest;
import app.protocol.command.setting.LightCommand;
import app.protocol.command.setting.PingCommand;
import app.sdk.protocol.packet.command.sys.SysInfoCommand;
import app.sdk.protocol.packet.command.sys.UpdateSysInfoCommand;
import app.sdk.protocol.packet.bean.AttrBean;
import c.c.e.packet.model.CommandBase;
import app.sdk.protocol.packet.parameter.GetSysInfoParam;
import app.sdk.protocol.packet.parameter.RawDataParam;
import app.sdk.protocol.packet.parameter.UpdateSysInfoParam;
import app.sdk.protocol.packet.bean.DeviceInfo;
import app.bluetooth.util.ByteUtils;
import app.sdcard.SdCardHelper;
import app.sdcard.callback.DeviceListener;
import app.sdcard.callback.file.DataListener;
import app.sdcard.model.SdCardBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理设备回调的通用方案。
 */
public class DeviceCallbackImpl extends DeviceCallbackAdapter implements DeviceListener, DataListener {

    /**
     * Sends commands and echoed packets; onCommandReply also casts it to BluetoothController to
     * read targetDevice.
     */
    public WatchOpImpl deviceManager;
    /**
     * Every forwarding method calls these listeners without a null check, so both must be set
     * before events arrive.
     */
    public DeviceListener deviceListener;
    public DataListener dataListener;

    /**
     * Device, drive and light events go to deviceListener. Ping errors and flag op code 15 data go
     * to dataListener.
     */
    public DeviceCallbackImpl(WatchOpImpl deviceManager, DeviceListener deviceListener, DataListener dataListener) {
        this.deviceManager = deviceManager;
        this.deviceListener = deviceListener;
        this.dataListener = dataListener;
    }

    /**
     * 解析设备盘符返回的支持类型。
     */
    public static List<SdCardBean> parseSdCards(byte[] data) {
        List<SdCardBean> sdCards = new ArrayList<>();
        // Fewer than 15 bytes yields an empty list rather than partial drives; 15 bytes is enough
        // for the online bits and the handlers of drives 0 to 2.
        if (data == null || data.length < 15) {
            return sdCards;
        }

        for (int i = 0; i < 5; i++) {
            SdCardBean bean = new SdCardBean();
            bean.index = i;
            bean.name = SdCardHelper.getCardName(i);
            // There are always five slots, index 0 to 4: type is 1 for slot 0, 2 for slot 3, 3 for
            // slot 4 and 0 for slots 1 and 2.
            if (i == 0) {
                bean.type = 1;
            } else if (i == 3) {
                bean.type = 2;
            } else if (i == 4) {
                bean.type = 3;
            } else {
                bean.type = 0;
            }
            // Bit i of the first byte sets online; for example 0x05 marks drives 0 and 2 online.
            bean.online = (data[0] >> i & 0x01) == 1;
            // Drives 0 to 3 read a 4-byte handler at offset 1 + 4i, e.g. drive 2 at bytes 9 to 12.
            // Drive 4, and drive 3 when the data ends before byte 17, keep -1.
            if (i < 4 && data.length >= i * 4 + 5) {
                byte[] buff = new byte[4];
                System.arraycopy(data, i * 4 + 1, buff, 0, buff.length);
                bean.devHandler = ByteUtils.bytesToInt(buff);
            }
            sdCards.add(bean);
        }

        return sdCards;
    }

    @Override
    public void onLightError(int err) {
        deviceListener.onLightError(err);
    }

    @Override
    public void onError(int err) {
        dataListener.onError(err);
    }

    @Override
    public void onDeviceState(BluetoothDevice device, int status) {
        deviceListener.onDeviceState(device, status);
    }

    @Override
    public void onReady(boolean on) {
        deviceListener.onReady(on);
    }

    @Override
    public void onBusy(boolean busy) {
        deviceListener.onBusy(busy);
    }

    @Override
    public void onBrowseData(byte[] data) {
        deviceListener.onBrowseData(data);
    }

    @Override
    public void onData(byte[] data) {
        dataListener.onData(data);
    }

    @Override
    public void onCardList(List<SdCardBean> sdCards) {
        deviceListener.onCardList(sdCards);
    }

    /**
     * A status event is reported as onDeviceState, the same as the device-state callback.
     */
    @Override
    public void onStatus(BluetoothDevice device, int status) {
        deviceListener.onDeviceState(device, status);
    }

    @Override
    public void onCommandReply(BluetoothDevice device, CommandBase command) {
        int opCode = command.opCode;
        if (opCode != 16 && opCode != 13 && opCode != 9) {
            return;
        }
        switch (command.opCode) {
            // 系统信息更新
            case 9: {
                UpdateSysInfoParam param = ((UpdateSysInfoCommand) command).param;
                // Only updates whose function byte is 0xff are processed; the mask compares the
                // byte as unsigned.
                if ((param.function & 0xff) != 255) {
                    return;
                }
                for (AttrBean attrBean : param.attrBeans) {
                    // Only type 2 attributes carry drive data, and each one produces its own
                    // onCardList call.
                    if ((attrBean.type & 0xff) != 2) {
                        continue;
                    }

                    List<SdCardBean> sdCards = parseSdCards(attrBean.data);
                    DeviceInfo deviceInfo = DeviceRegistry.getInstance().getInfo(((BluetoothController) deviceManager).targetDevice);
                    // Without the device's info the supported drives are unknown, so the update is
                    // skipped.
                    if (deviceInfo == null) {
                        continue;
                    }
                    // 过滤
                    ArrayList<SdCardBean> cards = new ArrayList<>();
                    // Index 3 is never kept, and index 4 needs bit 0x08 of featureFlags; for
                    // example, with only supportUsb and supportSd1 set, drives 0 and 2 pass.
                    for (SdCardBean card : sdCards) {
                        if (card.index == 0 && deviceInfo.supportUsb) {
                            cards.add(card);
                        } else if (card.index == 1 && deviceInfo.supportSd0) {
                            cards.add(card);
                        } else if (card.index == 2 && deviceInfo.supportSd1) {
                            cards.add(card);
                        } else if (card.index == 4 && (deviceInfo.featureFlags & 0x08) == 0x08) {
                            cards.add(card);
                        }
                    }
                    // Each kept card is tagged with the replying device.
                    for (SdCardBean card : cards) {
                        card.device = device;
                    }
                    deviceListener.onCardList(cards);
                }

            }
            return;
            case 13: {
                LightCommand cmd = (LightCommand) command;
                // value is a signed byte, so a value such as 0xC8 reaches onLightError as -56.
                byte status = cmd.param.value;
                // 0、1-就绪状态, 2-忙碌, 其他-错误
                if (status == 0 || status == 1) {
                    // Status 1 reports ready as true and status 0 as false.
                    deviceListener.onReady(status == 1);
                } else if (status == 2) {
                    deviceListener.onBusy(true);
                } else {
                    deviceListener.onLightError(status);
                }
                // Whatever the light status was, the received command is sent back with status 0
                // after the listener has been told.
                cmd.status = 0;
                deviceManager.sendPacket(cmd, null);
                return;
            }
            case 16: {
                PingCommand cmd = (PingCommand) command;
                // Any nonzero ping status goes to dataListener.onError before the command is
                // echoed with status 0.
                if (cmd.status != 0) {
                    dataListener.onError(cmd.status);
                }
                cmd.status = 0;
                deviceManager.sendPacket(cmd, null);
                return;
            }
        }
    }

    @Override
    public void onCommandResult(BluetoothDevice device, CommandBase command) {
        int opCode = command.opCode;
        // Only op code 1 results are handled, and they are cast to SetFlagRequest.
        if (opCode != 1) {
            return;
        }

        SetFlagRequest flagReq = (SetFlagRequest) command;
        RawDataParam param = flagReq.param;

        // xmOpCode 12 goes to deviceListener as browse data and 15 goes to dataListener; other
        // values are dropped.
        switch (param.xmOpCode) {
            case 12: {
                byte[] data = param.data;
                deviceListener.onBrowseData(data);
                break;
            }
            case 15: {
                byte[] data = param.data;
                dataListener.onData(data);
                break;
            }
        }
    }

    @Override
    public void onEnabled(BluetoothDevice device, boolean enabled) {
        // When disabled, nothing is sent; when enabled, a system info request built from 0xff and
        // 4 is sent with timeout 2000, and ResultForwarder handles its reply.
        if (enabled) {
            // 获取盘符
            GetSysInfoParam sysInfo = new GetSysInfoParam((byte) 0xff, 4);
            SysInfoCommand sysInfoCommand = new SysInfoCommand(sysInfo);
            deviceManager.sendCommand(sysInfoCommand, 2000, new ResultForwarder(this));
        }
    }

}
