/*
 * Holds one blood-pressure, blood-oxygen and heart-rate reading with the time it was received, and
 * that time alone decides equality.
 */
package com.pelberen.band.model;

public class BpmModel {

    public long recvTime;
    public long getRecvTime() {
        return recvTime;
    }

    public void setRecvTime(long recvTime) {
        this.recvTime = recvTime;
    }

    public int sy;     //高压
    public int dy;     //低压
    public int spo2;   //血氧
    public int rate;   //心跳速率

    public int getDy() {
        return dy;
    }

    public int getRate() {
        return rate;
    }

    public int getSpo2() {
        return spo2;
    }

    public int getSy() {
        return sy;
    }

    public void setDy(int dy) {
        this.dy = dy;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setSpo2(int spo2) {
        this.spo2 = spo2;
    }

    public void setSy(int sy) {
        this.sy = sy;
    }

    /**
     * Two readings are equal when the other object's simple class name is BpmModel and the receive
     * times match, so sy, dy, spo2 and rate are ignored; null gives false.
     */
    @Override
    public boolean equals(Object o) {
        return o != null &&
                o.getClass().getSimpleName().equals(BpmModel.class.getSimpleName()) &&
                recvTime == ((BpmModel) o).getRecvTime();
    }

}
