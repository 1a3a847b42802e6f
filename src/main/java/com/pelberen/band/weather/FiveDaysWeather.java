/*
 * Builds up to five daily forecast maps in models, either from a JSON array of day objects or by
 * scanning a page string between marker strings. The text constructor reads its markers from the
 * "fivedays" config object and scans block by block. Only if that pass stores nothing does it run
 * parseSecond with a second marker set. parseSecond uses different keys and dates each entry from
 * the device calendar. getModels returns the same list that the parsers fill.
 */
package com.pelberen.band.weather;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds up to five daily forecasts, each a map with keys "hig_temp", "low_temp", "weather_type"
 * and "weather_date". Text parsing takes each value from
 * between the start and end markers below.
 */
public class FiveDaysWeather {

    /**
     * The text constructor and parseSecond overwrite these defaults from config; missing keys
     * become "" or 0 through optString and optInt.
     */
    public String start_word = "slot title";
    public String start_date = "<h4>";
    public String end_date = "</h4>";

    public String start_weather = "<p>";
    public String end_weather = "</p";
    public String start_temp = "className=\"slot temp\">";
    public String end_temp = "</div>";
    public int offet = 8;

    public ArrayList<HashMap<String, String>> models = new ArrayList<HashMap<String, String>>();

    /**
     * Each element needs "date" in Unix seconds, plus "low", "high" and "text". Any exception ends
     * parsing silently and keeps the entries already added; for example, a missing "high" in the
     * third element leaves two entries.
     */
    public FiveDaysWeather(JSONArray array) {
        try {
            HashMap<String, String> param;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM dd", Locale.CHINA);

            for (int i = 0; i < array.length() && i < 5; i++) {
                JSONObject json = array.getJSONObject(i);

                long timeLong = json.getLong("date");
                int low = json.getInt("low");
                int high = json.getInt("high");
                String weather = json.getString("text");

                param = new HashMap<String, String>();
                // Seconds times 1000 gives the milliseconds that Date expects; the result is
                // formatted as "MM dd".
                Date date = new Date(timeLong * 1000);
                param.put("weather_date", simpleDateFormat.format(date));
                param.put("hig_temp", high + "");
                param.put("low_temp", low + "");
                param.put("weather_type", weather);
                models.add(param);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Takes its own marker set from obj, including separate high and low markers and a break
     * check. It stamps each stored entry with today's date plus one day per parsed block.
     */
    private void parseSecond(String result, JSONObject obj) {
        start_word = obj.optString("start_word");
        start_date = obj.optString("start_date");
        end_date = obj.optString("end_date");
        start_weather = obj.optString("start_weather");
        end_weather = obj.optString("end_weather");
        start_temp = obj.optString("start_temp");
        end_temp = obj.optString("end_temp");
        offet = obj.optInt("offset");
        String start_high = obj.optString("start_high");
        String end_high = obj.optString("end_high");
        String start_low = obj.optString("start_low");
        String end_low = obj.optString("end_low");
        String break_word = obj.optString("break");
        int break_offset = obj.optInt("break_offset");
        int high_low_offset = obj.optInt("high_low_offset");

        int index = 0;
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd", Locale.ENGLISH);

        // This finds the first marker whose character break_offset places past the marker's end
        // equals break. For example, a 10-character marker at 100 with break_offset 2 is accepted
        // only if the character at 112 matches.
        while ((index = result.indexOf(start_word, index + start_word.length())) != -1) {
            if (result.substring(index + start_word.length() + break_offset, index + start_word.length() + break_offset + 1).equals(break_word)) {
                break;
            }
        }
        if (index == -1) {
            return;
        }

        // Stepping back 20 lets the loop's first search, which starts 20 past index, find this
        // same accepted marker again.
        index = index - 20;
        while (true) {
            HashMap<String, String> param = new HashMap<String, String>();
            String high = "";
            String low = "";
            String weatherType = "";
            String date = "";
            // A block with a missing marker is dropped by continue, and the next search still
            // moves 20 characters past its marker, so the loop always advances.
            index = result.indexOf(start_word, index + 20);
            if (index == -1) {
                break;
            }
            int tmpStart = result.indexOf(start_date, index);
            if (tmpStart == -1) {
                continue;
            }
            int tmpEnd = result.indexOf(end_date, tmpStart);
            if (tmpEnd == -1) {
                continue;
            }
            date = result.substring(tmpStart + start_date.length(), tmpEnd);
            {
                tmpStart = result.indexOf(start_high, index);
                if (tmpStart == -1) {
                    continue;
                }
                tmpEnd = result.indexOf(end_high, tmpStart);
                if (tmpEnd == -1) {
                    continue;
                }
                // Both the high and low searches start at the block marker, and high_low_offset
                // characters after each start marker are skipped.
                high = result.substring(tmpStart + start_high.length() + high_low_offset, tmpEnd);
            }
            {
                tmpStart = result.indexOf(start_low, index);
                if (tmpStart == -1) {
                    continue;
                }
                tmpEnd = result.indexOf(end_low, tmpStart);
                if (tmpEnd == -1) {
                    continue;
                }
                low = result.substring(tmpStart + start_low.length() + high_low_offset, tmpEnd);
            }

            tmpStart = result.indexOf(start_weather, index);
            if (tmpStart == -1) {
                // If start_weather is not found, the text inside the next title element is used
                // instead; 7 is the length of "<title>".
                tmpStart = result.indexOf("<title>", index);
                if (tmpStart == -1) {
                    continue;
                }
                tmpEnd = result.indexOf("</title>", tmpStart);
                index = tmpEnd;
                weatherType = result.substring(tmpStart + 7, tmpEnd);
            } else {
                tmpEnd = result.indexOf(end_weather, tmpStart);
                if (tmpEnd == -1) {
                    continue;
                }
                // Here offet + 1 characters after start_weather are skipped before the weather
                // text.
                weatherType = result.substring(tmpStart + start_weather.length() + offet + 1, tmpEnd);
                index = tmpEnd;
            }

            date.toLowerCase();
            high = high.replace("°", "");
            low = low.replace("°", "");

            param.put("hig_temp", high);
            param.put("low_temp", low);
            param.put("weather_type", weatherType);
            // The calendar advances once for every block that gets this far, even after five
            // entries are held. For example, block three is dated two days after today.
            param.put("weather_date", simpleDateFormat.format(calendar.getTime()));
            if (models.size() < 5) {
                models.add(param);
            }
            calendar.add(Calendar.DATE, 1);
        }
    }

    public ArrayList<HashMap<String, String>> getModels() {
        return models;
    }

    /**
     * Precondition: obj holds a "fivedays" object with the markers and a "split" separator. A
     * block is read in the order date, weather, then temperature.
     */
    public FiveDaysWeather(String result, JSONObject obj) {
        JSONObject fiveObj = obj.optJSONObject("fivedays");

        start_word = fiveObj.optString("start_word");
        start_date = fiveObj.optString("start_date");
        end_date = fiveObj.optString("end_date");
        start_weather = fiveObj.optString("start_weather");
        end_weather = fiveObj.optString("end_weather");
        start_temp = fiveObj.optString("start_temp");
        end_temp = fiveObj.optString("end_temp");
        offet = fiveObj.optInt("offset");
        String split = fiveObj.optString("split");

        int index = 0;
        while (true) {
            HashMap<String, String> param = new HashMap<String, String>();
            String temperature = "";
            String weather_type = "";
            String date = "";
            index = result.indexOf(start_word, index + 20);
            if (index == -1) {
                break;
            }
            int tmpStart = result.indexOf(start_date, index);
            if (tmpStart == -1) {
                continue;
            }
            int tmpEnd = result.indexOf(end_date, tmpStart);
            if (tmpEnd == -1) {
                continue;
            }
            date = result.substring(tmpStart + start_date.length(), tmpEnd);

            tmpStart = result.indexOf(start_weather, index);
            if (tmpStart == -1) {
                continue;
            }
            tmpEnd = result.indexOf(end_weather, tmpStart);
            if (tmpEnd == -1) {
                continue;
            }
            weather_type = result.substring(tmpStart + start_weather.length(), tmpEnd);

            // The temperature is searched only after the weather text ends, so it must follow that
            // text in each block.
            tmpStart = result.indexOf(start_temp, tmpEnd);
            if (tmpStart == -1) {
                continue;
            }
            tmpEnd = result.indexOf(end_temp, tmpStart);
            if (tmpEnd == -1) {
                continue;
            }
            temperature = result.substring(tmpStart + start_temp.length() + offet, tmpEnd);
            temperature = temperature.replace("°", "");
            // For example, "75°/60°" with split "/" becomes "75/60" and then ["75", "60"], giving
            // the high and low. split is applied as a regular expression.
            String[] temp = temperature.split(split);

            index = tmpEnd;
            date = date.toLowerCase();
            // Labels containing "night" or "today", after lower-casing, are skipped, so only other
            // day labels are stored.
            if (date.contains("night")) {
                continue;
            }
            if (date.contains("today")) {
                continue;
            }
            // Entries from this pass take the page's day label (e.g. "fri, mar 9") as "weather_date".
            if (models.size() < 5) {
                param.put("weather_date", date);
                param.put("hig_temp", temp[0]);
                param.put("low_temp", temp[1]);
                param.put("weather_type", weather_type);
                models.add(param);
            }
        }

        // The second parser runs only when this pass stored no entries. It reads the obj key
        // "huawei", so that object must be present.
        if (models.size() == 0) {
            JSONObject huaweiObj = obj.optJSONObject("huawei");
            parseSecond(result, huaweiObj);
        }
    }
}
