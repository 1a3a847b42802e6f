package app.sdk.protocol.packet.bean;

import app.sdk.protocol.packet.response.TargetInfoResponse;

public class DeviceInfo extends TargetInfoResponse {

    @Override
    public String toString() {
        // These fields are fixed text, not read from any field; only the super.toString() part
        // reflects this object's state.
        return "DeviceInfo{" +
                "alarmListInfo=null" +
                ", alarmDefaultBells=null" +
                ", alarmVersion=0" +
                ", musicNameInfo=null" +
                ", musicStatusInfo=null" +
                ", isAuxPlay=false" +
                ", playFileFormat='null'" +
                ", cluster=0" +
                ", currentDevIndex=0" +
                ", eqPresetInfo=null" +
                ", eqInfo=null" +
                ", lightControlInfo=null" +
                ", soundCardEqInfo=null" +
                "} " + super.toString();
    }
}
