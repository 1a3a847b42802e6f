/*
 * Fetches the today and ten-day weather pages for a latitude and longitude and parses them into
 * TodayWeather and FiveDaysWeather using a JSON config. The config and the fetched pages share one
 * private SharedPreferences file. Pages are reused while less than an hour has passed since the
 * stored fetch time. getConfig supplies the config to requestWeather, and a parse failure sets
 * reload so the config is taken again from the bundled asset.
 */
package com.pelberen.band.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.InputStream;

import org.json.JSONObject;

public class WeatherNet extends BaseWeather {
    public static final String kToday = "today";
    public static final String kFiveDays = "fivedays";
    public static final String TAG = "WeatherNet";

    public static final String FILE_NAME = "weathernet_file";
    public static final String LAST_TIME = "weather_last_time";
    /**
     * Cache lifetime in milliseconds: 3600000 ms is one hour.
     */
    public static final int TIME_EXPIRE = 3600000;
    public static final String WEATHER_JSON = "weather_json" ;
    public static final String TODAY_HTML = "weather_today_html" ;
    public static final String FIVEDAY_HTML = "weather_fiveday_html" ;
    /**
     * Where the "today" and "ten day" pages are fetched from; a run on this machine points it at a
     * local server.
     */
    public static String baseUrl = "https://weather.com/en-US/weather/";

    public boolean reload = false ;
    /**
     * Takes the config from preferences, or on first use from the weather.json asset, which is
     * then saved. With reload true the saved config is dropped first, so the asset is read and
     * saved again. Returns null on any error.
     */
    private JSONObject getConfig(Context context, boolean reload){
        JSONObject config = null;
        try {
            SharedPreferences prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            // commit is synchronous and reports whether the removal was stored; if it returns
            // false, nothing is read and null is returned.
            if(!reload || prefs.edit().remove(WEATHER_JSON).commit()){
                String json = prefs.getString(WEATHER_JSON , null);
                if(json == null) {
                    InputStream inputStream = context.getAssets().open("weather.json");
                    byte[] buffer = new byte[inputStream.available()];
                    inputStream.read(buffer);

                    String jsonStr = new String(buffer);
                    config = new JSONObject(jsonStr);

                    inputStream.close();

                    // Storing the asset text lets later calls parse from preferences without
                    // opening the asset.
                    prefs.edit().putString(WEATHER_JSON , jsonStr).apply();
                }
                else{
                    config = new JSONObject(json) ;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return config;
    }

    @Override
    public void requestWeather(Context context, double latitude, double longitude) {
        // Coordinates are appended as Java renders doubles, e.g. latitude 40.5 and longitude -3.25
        // give ".../today/l/40.5,-3.25".
        String todayUrl = baseUrl + "today/l/" + latitude + "," + longitude;
        String fiveDayUrl = baseUrl + "tenday/l/" + latitude + "," + longitude;

        Log.d(TAG, "request today weather");

        String todayContent = null;
        String fivedayContent = null ;

        SharedPreferences prefers = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        try {
            JSONObject config = getConfig(context , reload);
            long curTime = System.currentTimeMillis();
            long last = prefers.getLong(LAST_TIME , 0) ;
            // With no stored time, last is 0, so the check fails and both pages are fetched.
            if((last + TIME_EXPIRE) > curTime){
                // 如果没过期
                todayContent = prefers.getString(TODAY_HTML , null);
                fivedayContent = prefers.getString(FIVEDAY_HTML , null);
            }

            // Each page missing from the cache is fetched separately, and either fetch restamps
            // LAST_TIME with the current time.
            if(todayContent == null) {
                todayContent = requestURL(todayUrl);
                prefers.edit().putLong(LAST_TIME , curTime).apply();
            }

            Log.d(TAG, "request five days weatheer");

            if(fivedayContent == null) {
                fivedayContent = requestURL(fiveDayUrl);
                prefers.edit().putLong(LAST_TIME , curTime).apply();
            }

            try {
                // If getConfig returned null, these calls throw into the catch below. Fetched
                // pages are saved only after both parse.
                todayWeather = new TodayWeather(todayContent, config.optJSONObject(kToday));
                fiveDaysWeather = new FiveDaysWeather(fivedayContent, config);

                prefers.edit().putString(TODAY_HTML , todayContent).apply();
                prefers.edit().putString(FIVEDAY_HTML ,fivedayContent).apply();

            } catch (Exception e) {
                e.printStackTrace();
                // After the first parse failure, reload stays true, so later getConfig calls on
                // this instance take the weather.json asset again.
                if(!reload) {
                    reload = true;
                    getConfig(context, true);
                }
            }

            Log.d(TAG, "request weather finish");
        } catch (Exception e) {
            // Resetting LAST_TIME to 0 makes the next call treat the cache as expired and fetch
            // both pages again.
            prefers.edit().putLong(LAST_TIME , 0).apply() ;
            e.printStackTrace();
        }

    }
}
