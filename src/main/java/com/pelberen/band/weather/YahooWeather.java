/*
 * Fetches current conditions and a forecast for a latitude and longitude from the Yahoo weather
 * forecastrss endpoint, signing the request with OAuth 1.0 HMAC-SHA1. It fills the inherited
 * todayWeather and fiveDaysWeather fields through parseJSON. The raw response JSON is kept in
 * SharedPreferences with a timestamp and reused for an hour. The HTTP call runs asynchronously on
 * OkHttp, but requestWeather blocks its caller by polling the loading flag until a callback clears
 * it.
 */
package com.pelberen.band.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class YahooWeather extends BaseWeather {

    public static final String TAG = "YahooWeather";
    /**
     * APP_ID goes in the X-Yahoo-App-Id header, APP_KEY is the oauth_consumer_key, and APP_SECRET
     * followed by "&" is the HMAC-SHA1 signing key.
     */
    public static final String APP_ID = "YOUR_YAHOO_APP_ID";
    public static final String APP_KEY = "YOUR_YAHOO_CONSUMER_KEY";
    public static final String APP_SECRET = "YOUR_YAHOO_CONSUMER_SECRET";
    /**
     * Used unencoded in the request URL and percent-encoded in the signature base string; both
     * must name the same endpoint or the signature will not verify.
     */
    public static final String BASE_URL = "https://weather-ydn-yql.media.yahoo.com/forecastrss";
    /**
     * Set true just before the request is enqueued and cleared by either callback; requestWeather
     * waits on it under lock.
     */
    public boolean loading = false;
    /**
     * Monitor for the timed wait in requestWeather, whose loop wakes at least every 1000 ms to
     * re-check loading.
     */
    public final Object lock = new Object();
    public static final String YAHOO_SP_NAME = "yahoo_weahter";
    public static final String YAHOO_WEATHER_TIME = "yahoo_weather_time";
    public static final String YAHOO_WEATHER_DATA = "yahoo_weather_data";
    /**
     * Cache lifetime: 60 * 60 * 1000 = 3,600,000 ms, one hour.
     */
    public static final long YAHOO_TIME_OUT = 60 * 60 * 1000;

    @Override
    public HttpURLConnection getHttpURLConnection(String url) throws IOException {
        return (HttpURLConnection) new URL(url).openConnection();
    }

    @Override
    public void requestWeather(Context context, double latitude, double longitude) {
        // Pick where we should store cached weather data.
        final SharedPreferences prefs = context.getSharedPreferences(
                YAHOO_SP_NAME, context.MODE_PRIVATE);
        // Defaults to 0 when nothing was stored, so the freshness test fails and a request is
        // made.
        final long weatherTime = prefs.getLong(YAHOO_WEATHER_TIME, 0);
        final String weatherData = prefs.getString(YAHOO_WEATHER_DATA, null);

        // Check Cache
        if (weatherTime + YAHOO_TIME_OUT > System.currentTimeMillis() && weatherData != null) {
            // The cached body is served while it is under an hour old: data stored at T ms is
            // reused until the clock passes T + 3,600,000.
            parseJSON(weatherData);
            return;
        }

        // Remove previous data
        prefs.edit().putString(YAHOO_WEATHER_DATA, null).apply();

        // Create Request
        try {
            // Random 9-character alphanumeric OAuth nonce
            String nonceChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
            Random random = new Random();
            StringBuffer nonceBuffer = new StringBuffer();
            for (int i = 0; i < 9; i++) {
                // 62 is the length of nonceChars (26 lowercase, 26 uppercase, 10 digits), so every
                // index is valid.
                nonceBuffer.append(nonceChars.charAt(random.nextInt(62)));
            }
            String nonce = nonceBuffer.toString();
            // OAuth timestamps are whole seconds, hence the division by 1000.
            long timestamp = System.currentTimeMillis() / 1000;
            String signature = null;
            List<String> urlParams = new ArrayList<>();

            urlParams.add("oauth_consumer_key=" + APP_KEY);
            urlParams.add("oauth_nonce=" + nonce);
            urlParams.add("oauth_signature_method=HMAC-SHA1");
            urlParams.add("oauth_timestamp=" + timestamp);
            urlParams.add("oauth_version=1.0");
            // Decimal degrees such as -33.86 pass through URLEncoder unchanged, so the signed lat
            // and lon match the unencoded values in the request URL.
            urlParams.add("lat=" + URLEncoder.encode(latitude + "", "UTF-8"));
            urlParams.add("lon=" + URLEncoder.encode(longitude + "", "UTF-8"));
            urlParams.add("format=json");

            // OAuth signing needs the parameters in sorted order. Sorting the whole key=value
            // strings gives format, lat and lon, then the oauth_ entries.
            Collections.sort(urlParams);

            StringBuffer params = new StringBuffer();

            for (int i = 0; i < urlParams.size(); i++) {
                params.append(i > 0 ? "&" : "").append(urlParams.get(i));
            }

            // The base string is the method, the encoded URL and the encoded joined parameters,
            // separated by "&". Any difference from the real request's query breaks verification.
            String baseString = "GET&" + URLEncoder.encode(BASE_URL, "UTF-8") + "&"
                    + URLEncoder.encode(params.toString(), "UTF-8");
            try {
                // No token secret is used, so the key is the consumer secret followed by "&" with
                // nothing after it.
                String signingKey = APP_SECRET + "&";
                SecretKeySpec keyspec = new SecretKeySpec(signingKey.getBytes(), "HmacSHA1");

                Mac mac = Mac.getInstance("HmacSHA1");
                mac.init(keyspec);

                byte[] rawHmac = mac.doFinal(baseString.getBytes());
                // NO_WRAP keeps the Base64 signature on one line, since a line break would corrupt
                // the header.
                signature = Base64.encodeToString(rawHmac, android.util.Base64.NO_WRAP);
            } catch (Exception e) {
                Log.e("", "Unable to append signature");
            }

            String authorizationLine = "OAuth " +
                    "oauth_consumer_key=" + "\"" + APP_KEY + "\", " +
                    "oauth_nonce=\"" + nonce + "\", " +
                    "oauth_timestamp=" + "\"" + timestamp + "\", " +
                    "oauth_signature_method=\"HMAC-SHA1\", " +
                    "oauth_signature=\"" + signature + "\", " +
                    "oauth_version=\"1.0\"";

            try {
                // Set before enqueueing so the wait loop below cannot exit before a callback runs.
                loading = true;

                OkHttpClient client = new OkHttpClient();

                Headers.Builder headersbuilder = new Headers.Builder();
                headersbuilder.add("Authorization", authorizationLine);
                headersbuilder.add("X-Yahoo-App-Id", APP_ID);
                headersbuilder.add("Content-Type", "application/json");

                Headers headers = headersbuilder.build();

                Request request = new Request.Builder()
                        .url(BASE_URL + "?lat=" + latitude + "&lon=" + longitude + "&format=json")
                        .headers(headers)
                        .build();

                Call call = client.newCall(request);

                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e(TAG, String.valueOf(e.getMessage()));
                        // A network failure only clears the flag; the fields and the cleared cache
                        // stay as they are.
                        loading = false;
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            String responseStr = response.body().string();

                            // parse JSON; an error status or a body that does not parse is not cached
                            if (!response.isSuccessful() || !parseJSON(responseStr)) {
                                return;
                            }

                            // Store Cache
                            prefs.edit().putString(YAHOO_WEATHER_DATA, responseStr).apply();
                            prefs.edit().putLong(YAHOO_WEATHER_TIME,
                                    System.currentTimeMillis()).apply();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The finally block releases the waiting caller even when reading or
                            // parsing throws.
                            loading = false;
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // Load last data
                String weatherData2 = prefs.getString(YAHOO_WEATHER_DATA, null);
                if (weatherData2 != null) {
                    parseJSON(weatherData2);
                }
            }

            // Synchronize Wait
            synchronized (lock) {
                // Blocks the calling thread until a callback clears loading, re-checking at most a
                // second apart; an interrupt lands in the outer catch.
                while (loading) {
                    lock.wait(1000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects current_observation with atmosphere and condition, plus location.city and a
     * forecasts array. A missing object or field throws inside the try, is logged and gives false.
     */
    private boolean parseJSON(String responseStr) {

        Log.d(TAG, "parseJSON()");
        try {
            JSONObject jsonobj = new JSONObject(responseStr);
            JSONObject current_observation = jsonobj.optJSONObject("current_observation");
            JSONObject atmosphere = current_observation.optJSONObject("atmosphere");
            int humidity = atmosphere.optInt("humidity");
            JSONObject condition = current_observation.optJSONObject("condition");
            String text = condition.optString("text");
            int temperature = condition.getInt("temperature");

            TodayWeather tWeather = new TodayWeather();
            tWeather.setCity(jsonobj.getJSONObject("location").getString("city"));
            tWeather.setWeather(text);

            tWeather.setTemperature(temperature + "");
            tWeather.setHumidity(humidity + "");


            JSONArray forecasts = jsonobj.getJSONArray("forecasts");
            // fiveDaysWeather and todayWeather are replaced before high and low are read. If
            // reading the first forecast entry throws, both fields already hold the new objects
            // while the method returns false.
            fiveDaysWeather = new FiveDaysWeather(forecasts);
            todayWeather = tWeather;
            // High and low come from the first forecast entry's "hig_temp" and "low_temp" values.
            tWeather.setHigh(fiveDaysWeather.models.get(0).get("hig_temp"));
            tWeather.setLow(fiveDaysWeather.models.get(0).get("low_temp"));

            Log.d(TAG, "high: " + tWeather.getHigh()
                    + " low: " + tWeather.getLow()
                    + " weather: " + tWeather.getWeather());
            // True tells the response callback to cache this body.
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, responseStr);
        }
        return false;
    }


}
