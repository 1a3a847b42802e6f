/*
 * Holds one blood-pressure reading for the device identified by mac. DataBase stores it in the
 * bpmodel table by reflection over the four public fields, so their names are the column names and
 * renaming one changes the schema.
 */
package com.pelberen.band.data;

/**
 * 血压数据模型
 */
public class BPModel extends BaseData {

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setRecvTime(long recvTime) {
        this.recvTime = recvTime;
    }

    public void setSystolic(int systolic) {
        this.systolic = systolic;
    }

    public void setDiastolic(int diastolic) {
        this.diastolic = diastolic;
    }

    public String getMac() {
        return mac;
    }

    public long getRecvTime() {
        return recvTime;
    }

    public int getSystolic() {
        return systolic;
    }

    public int getDiastolic() {
        return diastolic;
    }

    public String mac;
    public long recvTime;
    public int systolic;
    public int diastolic;
}
