package app.ble.parse;

import c.c.e.packet.PacketInfo;

/**
 * Task lifecycle callbacks; failure and success both receive the reply packet.
 */
public interface TaskListener {
    /**
     * 任务开始
     */
    void onStart();

    /**
     * 任务失败
     *
     * @param packet 通讯结果回复
     */
    void onFailure(PacketInfo packet);

    /**
     * 任务成功
     *
     * @param packet 通讯结果回复
     */
    void onSuccess(PacketInfo packet);
}
