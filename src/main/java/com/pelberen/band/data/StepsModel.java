package com.pelberen.band.data;

/**
 * 计步数据模型
 */
public class StepsModel extends BaseData {

    /**
     * 设置Mac地址
     * @param mac mac地址
     */
    public void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * 设置接收到数据的时间
     * @param recvTime 接收时间
     */
    public void setRecvTime(long recvTime) {
        this.recvTime = recvTime;
    }

    /**
     * 设置步数值
     * @param steps 步数
     */
    public void setSteps(int steps) {
        this.steps = steps;
    }

    /**
     * 设置运动的状态
     * @param state 状态
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * 获取mac地址
     * @return mac地址
     */
    public String getMac() {
        return mac;
    }

    /**
     * 获取最后收到计步数据的时间
     * @return 最后收到计步数据的时间
     */
    public long getRecvTime() {
        return recvTime;
    }

    /**
     * 获取步数
     * @return 步数
     */
    public int getSteps() {
        return steps;
    }

    /**
     * 获取运动状态
     * @return state
     */
    public int getState() {
        return state;
    }

    /**
     * These field names are the columns of table stepsmodel. getTodaySteps queries mac, state and
     * recvTime by name, so renaming them breaks that query.
     */
    public String mac;
    public long recvTime;
    public int steps;
    /**
     * getTodaySteps counts only rows with state at most 5.
     */
    public int state;
}
