/*
 * Holds one reading whose id, derived from recvTime, is saved explicitly into the tmpmodel primary
 * key.
 */
package com.pelberen.band.data;

/**
 * 体温数据模型
 */
public class TmpModel extends BaseData {
    public long id;

    public String address = "";

    public void setAddress(String address) {
        this.address = address;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setRecvTime(long recvTime) {
        this.recvTime = recvTime;
        // 1500 ms gives id 1, so two readings within one second share an id, and save drops the
        // second.
        id = recvTime / 1000;  // id=时间戳/1000
    }

    public void setTmp(float tmp) {
        this.tmp = tmp;
    }

    public String getAddress() {
        return address;
    }

    public long getId() {
        return id;
    }

    public long getRecvTime() {
        return recvTime;
    }

    public float getTmp() {
        return tmp;
    }

    public float getTmpF() {
        // 36.5 gives 97.7.
        return tmp * 1.8F + 32.0F;
    }

    public long recvTime;
    public float tmp;
}
