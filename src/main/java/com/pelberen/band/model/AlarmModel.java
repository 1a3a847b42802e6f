/*
 * Holds one alarm as minutes since midnight, plus a repeat byte and an on/off flag; the hour and
 * minute are both derived from the single time value.
 */
package com.pelberen.band.model;

import java.util.Calendar;

/**
 * time：闹钟到期的时间，表示到期的绝对时间，单位分钟（例如上午9：50为9x60+50分钟）
 */

public class AlarmModel {

    public int  time;            //定义闹钟时间t：以分钟为单位
    public byte repeat;          //定义重复类型r
    public boolean enable = true;

    /**
     * Starts at the current clock minute and disabled, so 9:50 gives 590 and getHour/getMinute
     * return 9 and 50; the false here overrides the field's true initializer.
     */
    public AlarmModel() {
        Calendar rightNow = Calendar.getInstance();
        int h = rightNow.get(Calendar.HOUR_OF_DAY);
        time = h * 60 + rightNow.get(Calendar.MINUTE);
        repeat = 0;
        enable = false;
    }

    public int getHour(){
        return time / 60;
    }

    public int getMinute(){
        return time % 60;
    }

    public byte getRepeat() {
        return repeat;
    }

    public int getTime() {
        return time;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setRepeat(byte repeat) {
        this.repeat = repeat;
    }

    public void setTime(int time) {
        this.time = time;
    }

}
