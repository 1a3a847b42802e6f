/*
 * Builds one day's weather record from a string map and packs it into a 20-byte frame. The
 * constructor parses the date, weather type and low and high temperatures from the map. The
 * setters fill in current temperature, humidity and UV index. toBytes then writes all of these,
 * converting the temperatures first when unit is TEMP_UNIT_C. InvalidValue marks a temperature
 * with no reading and is sent unconverted.
 */
package com.pelberen.band.weather;

import android.util.Log;

import java.util.Calendar;
import java.util.HashMap;

public class WeatherModel {

    public static final byte CMD = (byte)0xF1 ;         // 天气命令
    public static final byte KEY = 4;                   // 天气对应的key
    /**
     * Largest short value; as two big-endian bytes it is sent as 0x7F 0xFF.
     */
    public static final short InvalidValue = 32767;     // 无效值

    public short temperature = InvalidValue;            // 现在的温度
    public short highTemperature = InvalidValue;        // 最高温度
    public short lowTemperature = InvalidValue;         // 最低温度
    public byte type = 0;                               // 天气类型
    public byte UVIndex = 0;                            // 紫外线
    public byte Humidity = 0;                           // 湿度
    public byte unit = WeatherConstant.TEMP_UNIT_F; // 摄氏度华氏度
    /**
     * month and day keep these defaults only when parsing in the constructor throws before
     * reaching them.
     */
    public byte year = 19;
    public byte month = 1;
    public byte day = 1;

    public WeatherModel(HashMap<String, String> weatherMap, byte unit) {
        String[] strings;
        // The weather_date key must be present, since this lookup runs outside the try. Dash dates
        // take the first part as month and the second as day, e.g. "3-9" gives month 3 and day 9.
        // Other dates go through formateMonthDay, so "FRI, MAR 9" becomes "3 9" and splits on the
        // space.
        if(weatherMap.get("weather_date").contains("-")) {
            strings = weatherMap.get("weather_date").split("-");
        }
        else{
            // FRI, MAR 9
            String date = weatherMap.get("weather_date");
            date = formateMonthDay(date);
            strings = date.split(" ");
        }

        // A failure at any step keeps the fields set before it, leaves later fields at their
        // defaults and marks only highTemperature invalid.
        try {
            Calendar calendar = Calendar.getInstance();
            this.unit = unit ;
            // The year comes from the current clock, not from the date string, and is stored as
            // the year minus 2000.
            year = (byte) (calendar.get(Calendar.YEAR) - 2000);
            month = (byte) Integer.parseInt(strings[0]);
            day = (byte) Integer.parseInt(strings[1]);
            type = (byte) WeatherType.getWeatherid(weatherMap.get("weather_type"));

            String temp = weatherMap.get("low_temp");
            // A missing value or "--" means no reading and stores InvalidValue; numbers outside
            // the short range wrap when cast.
            if (temp != null && !temp.equals("--")) {
                lowTemperature = (short) Integer.parseInt(temp);
            } else {
                lowTemperature = InvalidValue;
            }

            // Same rule as the low temperature, read from the "hig_temp" key.
            temp = weatherMap.get("hig_temp");
            if (temp != null && !temp.equals("--")) {
                highTemperature = (short) Integer.parseInt(temp);
            } else {
                highTemperature = InvalidValue;
            }

        } catch (Exception e) {
            e.printStackTrace();
            highTemperature = InvalidValue;
        }
    }

    /**
     * Upper-cases the text, replaces each three-letter month name with its number and strips a
     * weekday followed by a comma and space, so "fri, mar 9" becomes "3 9". Text matching none of
     * these comes back upper-cased and otherwise unchanged.
     */
    private String formateMonthDay(String stringDM) {
        String lDM = stringDM.toUpperCase();
        if (lDM.contains("JAN")) {
            lDM = lDM.replace("JAN", "1");
        }
        if (lDM.contains("FEB")) {
            lDM = lDM.replace("FEB", "2");
        }
        if (lDM.contains("MAR")) {
            lDM = lDM.replace("MAR", "3");
        }
        if (lDM.contains("APR")) {
            lDM = lDM.replace("APR", "4");
        }
        if (lDM.contains("MAY")) {
            lDM = lDM.replace("MAY", "5");
        }
        if (lDM.contains("JUN")) {
            lDM = lDM.replace("JUN", "6");
        }
        if (lDM.contains("JUL")) {
            lDM = lDM.replace("JUL", "7");
        }
        if (lDM.contains("AUG")) {
            lDM = lDM.replace("AUG", "8");
        }
        if (lDM.contains("SEP")) {
            lDM = lDM.replace("SEP", "9");
        }
        if (lDM.contains("OCT")) {
            lDM = lDM.replace("OCT", "10");
        }
        if (lDM.contains("NOV")) {
            lDM = lDM.replace("NOV", "11");
        }
        if (lDM.contains("DEC")) {
            lDM = lDM.replace("DEC", "12");
        }


        if (lDM.contains("WED, ")) {
            lDM = lDM.replace("WED, ", "");
        }

        if (lDM.contains("SUN, ")) {
            lDM = lDM.replace("SUN, ", "");
        }

        if (lDM.contains("SAT, ")) {
            lDM = lDM.replace("SAT, ", "");
        }

        if (lDM.contains("FRI, ")) {
            lDM = lDM.replace("FRI, ", "");
        }

        if (lDM.contains("THU, ")) {
            lDM = lDM.replace("THU, ", "");
        }

        if (lDM.contains("TUE, ")) {
            lDM = lDM.replace("TUE, ", "");
        }

        if (lDM.contains("MON, ")) {
            lDM = lDM.replace("MON, ", "");
        }
        return lDM;
    }

    /**
     * An InvalidValue argument is replaced by the current temperature field, so setTemperature
     * must be called first for this fallback to hold a reading.
     */
    public void setHighTemperature(short highTemperature) {
        if(highTemperature == InvalidValue){
            this.highTemperature = temperature ;
        }
        else {
            this.highTemperature = highTemperature;
        }
    }

    public void setHumidity(byte humidity) {
        Humidity = humidity;
    }

    public void setLowTemperature(short lowTemperature) {
        this.lowTemperature = lowTemperature;
    }

    public void setTemperature(short temperature) {
        this.temperature = temperature;
    }

    public void setUVIndex(byte UVIndex) {
        this.UVIndex = UVIndex;
    }


    /**
     * Layout: command, key and a zero at 0-2; day index, day count and the year argument at 3-5;
     * then month, day, unit, humidity and UV index; three temperatures as big-endian 16-bit values
     * at 11-16; type twice at 17-18; 0xFF last. The year argument, not the year field, is both
     * written and logged.
     */
    public byte[] toBytes(byte dayIndex, byte dayCount, byte year) {
        byte[] data = new byte[20];

        data[0] = CMD;
        data[1] = KEY;
        data[2] = 0;

        data[3] = dayIndex;                 // day index
        data[4] = dayCount;                 // number of days
        data[5] = year ;                    // 年份 (减去2000)
        data[6] = month;                    // month
        data[7] = day;                      // day
        data[8] = unit ;                    // 单位
        data[9] = Humidity;                 // 湿度
        data[10] = UVIndex;                 // 紫外线
        int temperAdd = temperature;        // 当前温度
        int lowTempAdd = lowTemperature;    // 最低温度
        int hightTempAdd = highTemperature; // 最高温度

        // With unit 0 the values are converted from Fahrenheit to Celsius, truncating toward zero,
        // e.g. 77 -> 25 and 50 -> 10. InvalidValue (no reading) is sent as it is.
        if(unit == WeatherConstant.TEMP_UNIT_C) {
            // 华氏度
            temperAdd = temperAdd == InvalidValue ? temperAdd : (int) ((temperAdd - 32) / 1.8);
            lowTempAdd = lowTempAdd == InvalidValue ? lowTempAdd : (int) ((lowTempAdd - 32) / 1.8);
            hightTempAdd = hightTempAdd == InvalidValue ? hightTempAdd : (int) ((hightTempAdd - 32) / 1.8);
        }

        // High byte first; a negative value keeps its sign bits, e.g. -5 is sent as 0xFF 0xFB.
        data[11] = (byte) (temperAdd >> 8);
        data[12] = (byte) (temperAdd & 0xFF);

        data[13] = (byte) (lowTempAdd >> 8);
        data[14] = (byte) (lowTempAdd & 0xFF);

        data[15] = (byte) (hightTempAdd >> 8);
        data[16] = (byte) (hightTempAdd & 0xFF);

        data[17] = type;
        data[18] = type;
        data[19] = (byte)0xFF ;

        Log.d("Weather Model", String.format("%02d-%d-%d", year + 2000, month, day));
        return data;
    }
}
