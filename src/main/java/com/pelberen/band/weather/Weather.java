/*
 * Keeps one shared weather source: it finds the phone's location, fetches today's and multi-day
 * weather into a BaseWeather model on a background thread, and broadcasts each day's data as a
 * byte array. InitWeather creates the instance and starts a fetch. refreshWeather reuses a
 * location fix under five minutes old, or else asks LocationManager for one and lets the listener
 * start the fetch. Each fetch ends with an ACTION_LOAD_WEATHER_FINISH broadcast; readers then use
 * the getters, and nextDayWeather sends one day per call, counting with sendIndex. Temperatures
 * arrive as strings and become shorts, with Short.MAX_VALUE meaning no reading.
 */
package com.pelberen.band.weather;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.pelberen.band.ble.BleServie;
import com.pelberen.band.data.UserData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class Weather {
    public static final String TAG = "Weather";
    /**
     * Mean Earth radius in kilometres; getDistance multiplies the central angle by it before
     * converting to metres.
     */
    public static final double EARTH_RADIUS = 6378.137;
    /**
     * Singleton set by InitWeather; getInstance returns null until then.
     */
    public static Weather sWeather;

    public static final int WEATHER_TYPE_YAHOO = 1;
    public static final int WEATHER_TYPE_WEATHERNET = 2;
    public final int weather_type = WEATHER_TYPE_WEATHERNET;

    public Context mContext;
    public BaseWeather weatherModel;
    public LocationManager lm;
    public Location location;
    /**
     * Index of the next day nextDayWeather will send; refreshWeather resets it to 0.
     */
    public int sendIndex = 0;
    /**
     * Time in ms of the last accepted location fix; refreshWeather treats the fix as stale 300000
     * ms (five minutes) after it.
     */
    public long location_time = 0;

    public static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    /**
     * Haversine great-circle distance between two points given in degrees, returned in metres. The
     * kilometre value is rounded to four decimals before the ×1000, so 0.123456 km becomes 0.1235
     * and the method returns 123.5.
     */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double latDifference = radLat1 - radLat2;
        double lngDifference = rad(lng1) - rad(lng2);
        double distance = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(latDifference / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(lngDifference / 2), 2)));
        distance = distance * EARTH_RADIUS;
        distance = Math.round(distance * 10000) / 10000.0;
        distance = distance * 1000;//单位转换为米
        return distance;
    }


    /**
     * Creates the singleton only on the first call, but starts a new weather request on every
     * call.
     */
    public static void InitWeather(Context context) {
        if (sWeather == null) {
            sWeather = new Weather(context);
        }
        Weather.updateWeather();
    }

    /**
     * Returns Short.MAX_VALUE as the no-data marker for text containing "--", for null, and for
     * text that fails to parse (the exception is caught and printed). Values outside the short
     * range wrap when cast.
     */
    public static short tempForInt(String temp) {
        short s = Short.MAX_VALUE;
        try {
            if (!temp.contains("--")) {
                s = (short) Integer.parseInt(temp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Returns false and does nothing before InitWeather has run; otherwise it starts a refresh and
     * returns true without waiting for it.
     */
    public static boolean updateWeather() {
        if (sWeather == null) {
            return false;
        }
        sWeather.requestWeather();
        return true;
    }

    public static Weather getInstance() {
        return sWeather;
    }

    /**
     * Like the other *Int getters, this reads today's weather without a null check, so today's
     * weather must already be loaded.
     */
    public short getTempperatureInt() {
        return tempForInt(weatherModel.getTodayWeather().getTemperature());
    }

    /**
     * Returns the raw humidity string, or "0" before any weather has loaded.
     */
    public String getHumidity() {
        if (weatherModel.getTodayWeather() == null) {
            return "0";
        }
        return weatherModel.getTodayWeather().getHumidity();
    }

    /**
     * Humidity goes through the temperature parser, so a missing value comes back as
     * Short.MAX_VALUE.
     */
    public int getHumidityInt() {
        return tempForInt(weatherModel.getTodayWeather().getHumidity());
    }


    public String getPrivince() {
        return weatherModel.getTodayWeather().getPrivince();
    }

    public short getHighInt() {
        return tempForInt(weatherModel.getTodayWeather().getHigh());
    }


    public short getLowInt() {
        return tempForInt(weatherModel.getTodayWeather().getLow());
    }

    /**
     * 按 d * 1.8 + 32 换算温度（即C转F的公式）
     */
    public static String TempCToF(String celsius) {
        // Text containing "--" passes through unchanged; any other non-integer throws
        // NumberFormatException to the caller.
        if (celsius.contains("--")) {
            return celsius;
        } else {
            int d = Integer.parseInt(celsius);
            // The cast truncates toward zero: "20" gives 68, and "-3" gives 26.6 and so 26.
            d = (int) ((d * 1.8) + 32);
            return "" + d;
        }
    }



    public FiveDaysWeather getFiveDay() {
        return weatherModel.getFiveDaysWeather();
    }

    public TodayWeather getToday() {
        return weatherModel.todayWeather;
    }



    public String getTodayHigh() {
        return weatherModel.todayWeather.getHigh();
    }

    public String getTodayLow() {
        return weatherModel.todayWeather.getLow();
    }

    public String getRay() {
        if (weatherModel.getTodayWeather().getRay() == null) {
            return null;
        } else {
            return weatherModel.getTodayWeather().getRay().substring(0, 1);
        }
    }

    public String getCity() {
        if (weatherModel.getTodayWeather() != null) {
            return weatherModel.getTodayWeather().getCity();
        }
        return "";
    }

    /**
     * Converts Fahrenheit to Celsius only when unit is TEMP_UNIT_C and the value is not the
     * no-data marker; any other unit returns the value unchanged. The division runs in double and
     * then narrows to int, so 77 gives 45/1.8 = 25 and 33 gives 0.
     */
    public short tempFromUnit(short temp, int unit) {
        int data = temp;
        if (unit == WeatherConstant.TEMP_UNIT_C && data != Short.MAX_VALUE) {
            data -= 32;
            data /= 1.8;
        }
        return (short) data;
    }

    /**
     * Sends one day per call, so it must be called repeatedly, at most min(list size, 5) times per
     * refresh.
     */
    public void nextDayWeather() {
        if (!BleServie.isWeatherReady()) {
            Log.e(TAG, "device not support weather");
            return;
        }
        // Stops once sendIndex has reached the list size or 5.
        if (getFiveDay() == null || (sendIndex >= getFiveDay().models.size() || sendIndex >= 5)) {
            Log.d(TAG, "send weather list finish");
            return;
        }
        if (!BleServie.isWeatherReady()) {
            Log.d(TAG, "device not connected");
            return;
        }
        Log.d(TAG, "send weather index: " + sendIndex);
        Calendar calendar = Calendar.getInstance();
        // Date of the day being sent: today plus sendIndex days.
        calendar.add(Calendar.DATE, sendIndex);
        List<HashMap<String, String>> mlist = getFiveDay().getModels();
        int unit = UserData.getInstance().getWeatherUnit();//0-摄氏度 1-华氏度
        WeatherModel model = new WeatherModel(mlist.get(sendIndex), (byte) unit);
        // Day 0 carries the live humidity and current temperature instead of only the forecast
        // values. A humidity that is not an integer leaves the model's 0.
        if (sendIndex == 0) {//如果是第一天，把实时气温信息放进数据里面
            model.setHumidity((byte) (getHumidityInt() == Short.MAX_VALUE ? 0 : getHumidityInt()));
            model.setTemperature(getTempperatureInt());
            model.setHighTemperature(getHighInt());
            model.setLowTemperature(getLowInt());
        }
        // The header carries the day index, the total number of days in the list and the year
        // minus 2000, each narrowed to a byte.
        byte bytes[] = model.toBytes((byte) sendIndex, (byte) mlist.size(), (byte) (calendar.get(Calendar.YEAR) - 2000));
        Intent sendIntent = new Intent("com.pelberen.weather_data");
        sendIntent.putExtra("bytes", bytes);
        mContext.sendBroadcast(sendIntent);
        // Advanced only after a send, so an early return leaves the same day to be sent by the
        // next call.
        sendIndex++;
    }


    /**
     * 刷新天气，重新定位，并更新天气
     */
    public boolean refreshWeather() {
        sendIndex = 0;
        long now = System.currentTimeMillis();
        Log.d(TAG, "refreshWeather()");
        // A fix younger than five minutes is reused at once; otherwise the fetch waits for the
        // listener's next fix.
        if (location == null || (location_time + 300000L <= now)) {//没有记录过上次位置信息，或超过一段时间，尝试重新获取位置信息并获取天气信息。
            setupLocationManager();
        } else {
            requestWeatherWithLocation(location);
        }
        return true;
    }

    public boolean requestWeather() {
        Log.d(TAG, "requestWeather()");
        // The refresh runs asynchronously, and the false return says nothing about its outcome.
        refreshWeather();
        return false;
    }

    /**
     * One-shot listener: on the first new fix it records the location and time, starts the fetch
     * and unregisters itself.
     */
    public LocationListener listener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            Log.i("GPS", location.toString());
            if (Weather.this.location == null || !Weather.this.location.equals(location)) {//location改变才执行
                Weather.this.location = location;
                location_time = System.currentTimeMillis();
                requestWeatherWithLocation(location);
                lm.removeUpdates(listener);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.i("GPS", provider.toString());

        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.i("GPS", provider.toString());

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.i("GPS", extras.toString());
        }

    };

    /**
     * Runs the fetch on a new thread, so this returns at once and may overlap a fetch started by a
     * later refresh.
     */
    private void requestWeatherWithLocation(final Location location) {
        Log.d(TAG, "requestWeatherWithLocation");
        Thread t = new Thread() {
            public void run() {
                try {
                    Geocoder gc = new Geocoder(mContext);
                    SharedPreferences sp = mContext.getSharedPreferences(WeatherConstant.SP_NAME, Context.MODE_PRIVATE);
                    // Coordinates of the last geocoded city; the "0.0" defaults make the first run
                    // measure against 0,0, so it usually geocodes.
                    String lat = sp.getString(WeatherConstant.WEATHER_LAT, "0.0");
                    String lon = sp.getString(WeatherConstant.WEATHER_LON, "0.0");


                    weatherModel.requestWeather(mContext, location.getLatitude(), location.getLongitude());
                    // When the current model yields no today weather, a fresh WeatherNet is
                    // queried and its results are copied into the current model.
                    if (weatherModel.getTodayWeather() == null) {
                        Log.e(TAG, "Load yahoo weather failed");
                        WeatherNet wn = new WeatherNet();
                        wn.requestWeather(mContext, location.getLatitude(), location.getLongitude());
                        weatherModel.setFiveDaysWeather(wn.getFiveDaysWeather());
                        weatherModel.setTodayWeather(wn.getTodayWeather());
                    }
                    TodayWeather todayWeather = weatherModel.getTodayWeather();
                    FiveDaysWeather five = weatherModel.fiveDaysWeather;
                    // Day 0 of the forecast overrides today's high, low and weather text; the
                    // current temperature and humidity stay as fetched.
                    if (five.models.size() != 0) {
                        HashMap<String, String> todayData = five.getModels().get(0);
                        todayWeather.setHigh(todayData.get(WeatherConstant.HIG_TEMP));
                        todayWeather.setLow(todayData.get(WeatherConstant.LOW_TEMP));
                        todayWeather.setWeather(todayData.get(WeatherConstant.WEATHER));
                    }
                    //判断两者的距离
                    double dis = getDistance(Double.parseDouble(lat), Double.parseDouble(lon), location.getLatitude(), location.getLongitude());//在一定范围内，默认为同一位置，不必重新查询
                    // Within 500 m of the cached point the stored city name is reused and the
                    // geocoder is not called.
                    if (dis < 500.0) {
                        weatherModel.getTodayWeather().setCity(sp.getString(WeatherConstant.WEATHER_CITY, ""));
                    } else {
                        // An empty geocoder result throws on get(0), and the catch below handles
                        // it.
                        List<Address> list = gc.getFromLocation(location.getLatitude(), location.getLongitude(), 1);//获取城市
                        String city = list.get(0).getLocality();
                        // Only a non-null locality is saved, with the coordinates it was found
                        // for, so a later fetch nearby can skip the geocoder.
                        if (city != null) {
                            weatherModel.getTodayWeather().setCity(city);
                            sp.edit().putString(WeatherConstant.WEATHER_CITY, city).putString(WeatherConstant.WEATHER_LAT, location.getLatitude() + "")
                                    .putString(WeatherConstant.WEATHER_LON, location.getLongitude() + "").apply();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finish broadcast goes out whether the fetch succeeded or failed, so
                    // receivers check getToday() themselves.
                    Log.d(TAG, "loading finish");
                    mContext.sendBroadcast(new Intent(WeatherConstant.ACTION_LOAD_WEATHER_FINISH));
                }
            }
        };
        t.start();

    }

    /**
     * Requests updates from the best enabled provider that fits a coarse, low-power profile.
     * Returns false only when fine-location permission is missing; a caught exception still yields
     * true.
     */
    private boolean setupLocationManager() {
        Log.d(TAG, "setupLocationManager()");

        try {
            lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setSpeedRequired(false);//不需要速度数据
            criteria.setCostAllowed(false);//不允许GPS计费
            criteria.setBearingRequired(false); //不要求方向数据
            criteria.setAltitudeRequired(false);//不要求海拔数据
            criteria.setPowerRequirement(Criteria.POWER_LOW);//低功耗
            String locationProvider = lm.getBestProvider(criteria, true);

            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "has no location permission");
                return false;
            }
            lm.requestLocationUpdates(locationProvider, 1000, 100, listener);//最短间隔1秒，最小距离100米
        } catch (Exception e) {

            e.printStackTrace();
        }
        return true;
    }

    public Weather(Context context) {
        Log.d(TAG, "Init Weather");
        mContext = context;
        weatherModel = new WeatherNet();
    }

    /**
     * Returns an empty list instead of null before any forecast has loaded.
     */
    public ArrayList<HashMap<String, String>> fiveDays() {
        if (weatherModel.getFiveDaysWeather() == null) {
            return new ArrayList<HashMap<String, String>>();
        }
        return weatherModel.getFiveDaysWeather().getModels();
    }
}
