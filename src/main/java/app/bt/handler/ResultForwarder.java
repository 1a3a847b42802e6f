/*
 * Receives the reply to the system-info request that DeviceCallbackImpl.onEnabled sends, and
 * passes each drive attribute to the wrapped callback's deviceListener as a card list. A reply
 * with nonzero status, no response or no attribute list produces no callback.
 */
package app.bt.handler;

import android.bluetooth.BluetoothDevice;

import c.c.e.protocol.callback.DeviceEventListener;
import app.sdk.protocol.packet.command.sys.SysInfoCommand;
import app.sdk.protocol.packet.bean.AttrBean;
import c.c.e.packet.model.BaseError;
import c.c.e.packet.model.CommandBase;
import app.telvavio.response.SysInfoResponse;
import app.sdcard.model.SdCardBean;

import java.util.List;

/**
 * 通知外部返回结果。
 */
public class ResultForwarder implements DeviceEventListener {
    /**
     * Only its deviceListener field is used.
     */
    public final DeviceCallbackImpl manager;

    public ResultForwarder(DeviceCallbackImpl callback) {
        manager = callback;
    }

    @Override
    public void onError(BluetoothDevice device, BaseError error) {
    }

    /**
     * 返回获取的盘符信息。
     */
    @Override
    public void onReply(BluetoothDevice device, CommandBase command) {
        // The cast expects this listener to be given only with a SysInfoCommand, as onEnabled
        // does.
        SysInfoCommand cmd = (SysInfoCommand) command;
        if (cmd.status != 0) {
            return;
        }
        SysInfoResponse response = cmd.response;
        if (response == null) {
            return;
        }

        List<AttrBean> attrs = response.attrs;
        if (attrs == null) {
            return;
        }

        // Each type 2 attribute yields a separate onCardList call, so two such attributes mean two
        // calls.
        for (AttrBean attrBean : attrs) {
            // 类型2为盘符信息
            if ((attrBean.type & 0xff) != 2) {
                continue;
            }

            // There is no support filtering here, unlike the update path, so every parsed drive
            // reaches onCardList.
            List<SdCardBean> cards = DeviceCallbackImpl.parseSdCards(attrBean.data);
            // Each card is tagged with the replying device.
            for (SdCardBean card : cards) {
                card.device = device;
            }

            // 返回盘符列表
            manager.deviceListener.onCardList(cards);
        }
    }

}
