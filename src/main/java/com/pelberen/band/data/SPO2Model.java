/*
 * Holds one blood-oxygen reading per device mac; DataBase maps the three public fields to
 * spo2model columns by name.
 */
package com.pelberen.band.data;

/**
 * 血氧数据模型
 */
public class SPO2Model extends BaseData {

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setRecvTime(long recvTime) {
        this.recvTime = recvTime;
    }

    public void setSpo2(int spo2) {
        this.spo2 = spo2;
    }

    public String getMac() {
        return mac;
    }

    public long getRecvTime() {
        return recvTime;
    }

    public int getSpo2() {
        return spo2;
    }

    public String mac;
    public long recvTime;
    public int spo2;
}
