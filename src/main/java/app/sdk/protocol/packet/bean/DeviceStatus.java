/*
 * Groups the state of one connection: the MTU limits, the mandatory-upgrade flag, and the latest
 * device info and external-flash reply.
 */
package app.sdk.protocol.packet.bean;

import app.telvavio.response.ExternalFlashMsgResponse;

public class DeviceStatus {
    /**
     * Both limits start at 530 and keep that value until something assigns them.
     */
    public int maxCommunicationMtu = 530;
    public int maxReceiveMtu = 530;
    public boolean isMandatoryUpgrade;
    public DeviceInfo deviceInfo;
    public ExternalFlashMsgResponse extFlashMsg;

    @Override
    public String toString() {
        return "DeviceStatus{" +
                "status=" + 0 +
                ", isAuthDevice=" + false +
                ", isEnterLowPowerMode=" + false +
                ", isMandatoryUpgrade=" + isMandatoryUpgrade +
                ", isEnableLatencyMode=" + false +
                ", mDeviceInfo=" + deviceInfo +
                ", maxCommunicationMtu=" + maxCommunicationMtu +
                ", maxReceiveMtu=" + maxReceiveMtu +
                ", mExtFlashMSg=" + extFlashMsg +
                '}';
    }


}
