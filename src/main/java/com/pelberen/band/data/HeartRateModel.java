package com.pelberen.band.data;

/**
 * 心率数据模型
 */
public class HeartRateModel extends BaseData {

    /**
     * 设置MAC地址
     * @param mac mac地址
     */
    public void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * 设置接收到该心率的时间
     * @param recvTime 接收时间
     */
    public void setRecvTime(long recvTime) {
        this.recvTime = recvTime;
    }

    /**
     * 设置心率值
     * @param rate 心率值
     */
    public void setRate(int rate) {
        this.rate = rate;
    }

    /**
     * 获取mac地址
     * @return  mac地址
     */
    public String getMac() {
        return mac;
    }

    /**
     * 获取接收到心率值的时间
     * @return 接收到该心率的时间
     */
    public long getRecvTime() {
        return recvTime;
    }

    /**
     * 获取心率值
     * @return  心率值
     */
    public int getRate() {
        return rate;
    }

    /**
     * These field names are the columns of table heartratemodel. rate is read back with getInt and
     * recvTime with getLong.
     */
    public String mac;
    public long recvTime;
    public int rate;
}
