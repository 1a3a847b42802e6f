/*
 * Names the preference file and the keys for the cached city and coordinates, the keys of each
 * forecast day's map, the load-finished broadcast action, and the two temperature unit codes.
 */
package com.pelberen.band.weather;

public class WeatherConstant {
    public static final String SP_NAME = "weather_db";
    public static final String WEATHER_CITY = "weather_city";
    public static final String WEATHER_LAT = "weather_lat";
    public static final String WEATHER_LON = "weather_lon";
    public static final String DATE = "weather_date";
    public static final String WEATHER = "weather_type";
    public static final String HIG_TEMP = "hig_temp";
    public static final String LOW_TEMP = "low_temp";
    public static final String ACTION_LOAD_WEATHER_FINISH = "com.pelberen.band.ACTION_LOAD_WEATHER_FINISH";
    /**
     * Unit codes stored by UserData and compared by the activity and by Weather.tempFromUnit.
     */
    public static final int TEMP_UNIT_C = 0;
    public static final int TEMP_UNIT_F = 1;
}
