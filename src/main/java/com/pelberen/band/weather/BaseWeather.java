/*
 * Holds the parsed today and five-day results and provides a blocking GET that returns a response
 * body as one string. requestWeather does nothing here, so the two result fields stay null until
 * the setters or code outside this class fill them.
 */
package com.pelberen.band.weather;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class BaseWeather {

    public TodayWeather todayWeather;
    public FiveDaysWeather fiveDaysWeather;

    /**
     * The connection is created but not yet opened; requestURL configures it before connecting,
     * and because this method is public and non-final, a subclass can supply its own connection.
     */
    public HttpURLConnection getHttpURLConnection(String url) throws IOException {
        return (HttpURLConnection)new URL(url).openConnection();
    }

    public FiveDaysWeather getFiveDaysWeather() {
        return fiveDaysWeather;
    }

    public TodayWeather getTodayWeather() {
        return todayWeather;
    }

    public void requestWeather(Context context, double lat, double lon) {}

    /**
     * Lines are appended without their line breaks and the whole body is trimmed, so markers that
     * span lines in the page must be matched without newlines. Any exception, such as a bad URL or
     * a timeout, is printed and makes the method return null.
     */
    public String requestURL(String url) {
        try {
            HttpURLConnection conn = getHttpURLConnection(url);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setDoOutput(false);
            // The connect timeout is 100 seconds and the read timeout is 10 minutes, both given in
            // milliseconds.
            conn.setConnectTimeout(100000);
            conn.setReadTimeout(600000);
            conn.setUseCaches(false);
            conn.connect();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            conn.disconnect();
            return sb.toString().trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setFiveDaysWeather(FiveDaysWeather fiveDaysWeather) {
        this.fiveDaysWeather = fiveDaysWeather;
    }

    public void setTodayWeather(TodayWeather todayWeather) {
        this.todayWeather = todayWeather;
    }
}
