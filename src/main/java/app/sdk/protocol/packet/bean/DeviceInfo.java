/*
 * Plain holder for the attributes the device reports for the target-info request: version strings
 * and codes, addresses, power and connection status bytes, and capability flags. Every field is
 * public and mutable, with no checks. Any attribute the reply leaves out keeps its Java default of
 * null, 0 or false.
 */
package app.sdk.protocol.packet.bean;

import c.c.e.packet.model.CommonResponse;

/**
 * The target information of opcode 3, as ParseHelper.parseTargetInfo fills it from the TLV reply.
 */
public class DeviceInfo extends CommonResponse {
    /**
     * String fields start as null and stay null when the reply lacks them, so check them before
     * use.
     */
    public String shortVersion;
    public String versionName;
    public String edrAddress;
    public String license;
    public String ubootVersionName;
    public String authKey;
    public String projectCode;
    public String customVersion;
    public String bleAddress;
    public String customVersionMsg;
    /**
     * Numeric attributes start at 0, which looks the same as a reported zero.
     */
    public int versionCode;
    public int powerUpStatus;
    public int functionMask;
    public int sdkType;
    public int ubootVersionCode;
    public int singleBackupOtaWay;
    public int mandatoryUpgradeFlag;
    public int requestOtaFlag;
    public int otaExtraFlag;
    public int vid;
    public int pid;
    public int allowConnectFlag;
    public int emitterStatus;
    /**
     * These status values are signed Java bytes, so a reported value above 127 reads as negative
     * unless masked with 0xFF.
     */
    public byte powerUpMode;
    public byte powerUpLevel;
    public byte edrProfile;
    public byte edrStatus;
    public byte platform;
    public byte curFunction;
    /**
     * Each flag starts false and stays false when the reply omits it, so an absent flag and an
     * explicit false look the same here.
     */
    public boolean supportVolumeSync;
    public boolean showOffline;
    public boolean supportUsb;
    public boolean supportSd0;
    public boolean supportSd1;
    public boolean supportDoubleBackup;
    public boolean needBootLoader;
    public boolean bleOnly;
    public boolean emitterSupport;
    public boolean supportMd5;
    public boolean gameMode;
    public boolean supportSearchDevice;
    public boolean supportSoundCard;
    public boolean banEq;
    public boolean supportExternalFlashTransfer;
    public boolean supportAnc;
    public boolean supportFirstTransfer;
    public boolean supportSecondTransfer;
    /**
     * Read by the connection and transfer code; no TLV entry sets them, so they keep these
     * defaults.
     */
    public int connectMode;
    public boolean supportsRcsp;
    public int type;
    public boolean needSetting;
    public int addressType;
    public int featureFlags;

    @Override
    public String toString() {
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
