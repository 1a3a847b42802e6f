/*
 * Sedentary-reminder settings: a reminder interval in minutes and a daily window, with toString
 * giving Gson JSON through BaseModel.
 */
package com.pelberen.band.model;

/**
 * 久坐提醒：start、end 从0:00开始以分钟为单位
 */

public class SedentaryModel extends BaseModel {


    /**
     * By default it reminds after 60 minutes within 540 (9:00) to 1080 (18:00), and stays switched
     * off until enabled.
     */
    public int   sedentary = 60  ;    //久坐提醒时间（分钟）
    public int   start     = 9 * 60 ;  //久坐开始时间,
    public int   end       = 18 * 60 ;   //久坐结束时间
    public boolean enable   = false ;   //久坐提醒是否可用


    public int getEnd() {
        return end;
    }

    public int getSedentary() {
        return sedentary;
    }

    public int getStart() {
        return start;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public void setSedentary(int sedentary) {
        this.sedentary = sedentary;
    }

    public void setStart(int start) {
        this.start = start;
    }
}
