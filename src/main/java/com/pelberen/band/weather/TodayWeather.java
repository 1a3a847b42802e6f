/*
 * Extracts current conditions from a page string: the temperature, weather phrase, high, low and
 * humidity. Each value is cut out from between marker strings, and a config JSON may replace the
 * default markers. The constructor runs parseTemperature, then parseWeather starting from the
 * index it returns, then parseHighLow. The public fields can also be set directly. setHigh
 * compares against temperature, so temperature should be set first.
 */
package com.pelberen.band.weather;

import android.util.Log;

import org.json.JSONObject;

public class TodayWeather {

    /**
     * This degree sign is removed from the temperature, high and low values.
     */
    public static final String TU = "°";
    public static final String class_city = "\"city\":";
    public static final String class_province = "CurrentConditions--location";
    /**
     * This pattern matches any opening or closing tag non-greedily, so parseRegx keeps only the
     * text between tags.
     */
    public static final String html_regx = "<\\/?.+?\\/?>";

    /**
     * A candidate marker counts only when the character temp_offset places past its end equals
     * temp_break. The value runs from the next character up to temp_end.
     */
    public String temp_start = "CurrentConditions--tempValue";
    public int temp_offset = 8;
    public String temp_break = ">";
    public String temp_end = "<";

    public String weather_start = "CurrentConditions--phraseValue";
    public int weather_offset = 8;
    public String weather_break = ">";
    public String weather_end = "<";

    public String high_low_start = "High / Low<";
    public int hight_low_offset = 2;
    public String high_low_temp = "TemperatureValue";
    public String high_low_end = "<";

    public String hummity_start = "PercentageValue";
    public int hummity_offset = 2;
    public String hummity_end = "<";

    public String city;
    public String privince;
    public String temperature;
    public String weather;
    public String high;
    public String low;
    public String ray;
    public String humidity;

    public TodayWeather() {}

    /**
     * Starting at the first high_low_start, the first high_low_temp marker gives the high and the
     * next one gives the low. For example, "TemperatureValue\">75°<" with offset 2 gives "75".
     */
    private void parseHighLow(String result) {
        int index = 0;
        if ((index = result.indexOf(high_low_start)) == -1) {
            return;
        }
        int tmpStart;
        int tmpEnd;
        tmpStart = result.indexOf(high_low_temp, index);
        if (tmpStart != -1) {
            tmpEnd = result.indexOf(high_low_end, tmpStart);
            if (tmpEnd != -1) {
                high = result.substring(tmpStart + high_low_temp.length() + hight_low_offset, tmpEnd);
            }
            high = high.replace(TU, "");
            tmpStart = result.indexOf(high_low_temp, tmpStart + high_low_temp.length());
            if (tmpStart != -1) {
                tmpEnd = result.indexOf(high_low_end, tmpStart);
                if (tmpEnd != -1) {
                    low = result.substring(tmpStart + high_low_temp.length() + hight_low_offset, tmpEnd);
                }
            }
            if (low != null) {
                low = low.replace(TU, "");
            }
        }
        // Humidity is searched from the start of the page, independent of the high/low block. For
        // example, "PercentageValue\">54%<" with offset 2 gives "54".
        tmpStart = result.indexOf(hummity_start);
        if (tmpStart != -1) {
            tmpEnd = result.indexOf(hummity_end, tmpStart + hummity_start.length());
            humidity = result.substring(tmpStart + hummity_start.length() + hummity_offset, tmpEnd);
            humidity = humidity.replace("%", "");
        }
        Log.d("weather", "high: " + high + " low: " + low);
    }

    /**
     * This accepts the first location marker whose eighth character past its end is '>'. The text
     * after '>' up to the first comma becomes city, and the next comma-separated part becomes
     * privince with its leading space kept. It returns the marker index, or 0 if none is found.
     */
    private int parsePrivinceCity(String result) {
        int index = 0;
        do {
            index = result.indexOf(class_province, index + 1);
        } while (index != -1 && result.charAt(index + class_province.length() + 8) != '>');

        if (index != -1) {
            int startIndex = index + class_province.length() + 8;
            int indexOf = result.indexOf(",", startIndex);
            if (indexOf != -1) {
                city = result.substring(startIndex + 1, indexOf);
                int privinceIndex = result.indexOf(",", indexOf + 2);
                if (privinceIndex != -1) {
                    privince = result.substring(indexOf + 1, privinceIndex);
                }
            }
        }

        return index != -1 ? index : 0;
    }

    private String parseRegx(String result, String word) {
        int tmpStart = result.indexOf(word);
        if (tmpStart != -1) {
            // The extra 6 keeps the whole "</div>" before tags are stripped. If either marker is
            // missing, the method returns null.
            int tmpEnd = result.indexOf("</div>", tmpStart);
            if (tmpEnd != -1) {
                return result.substring(tmpStart, tmpEnd + 6).replaceAll(html_regx, "");
            }
        }
        return null;
    }

    /**
     * The search begins temp_start.length() + temp_offset past startIndex; with the defaults and 0
     * that is 28 + 8 = 36. A marker at 1000 is accepted only if the character at 1036 is ">", and
     * the value then starts at 1037. The method returns startIndex, not the found position.
     */
    private int parseTemperature(String result, int startIndex) {
        int index = startIndex;
        do {
            index = result.indexOf(temp_start, index + temp_start.length() + temp_offset);
            if (index == -1) {
                break;
            }
            if (result.substring(index + temp_start.length() + temp_offset, index + temp_start.length() + temp_offset + 1).equals(temp_break)) {
                break;
            }
        } while (true);

        if (index != -1) {
            int end = result.indexOf(temp_end, index + temp_start.length() + temp_offset);
            if (end != -1) {
                temperature = result.substring(index + temp_start.length() + temp_offset + 1, end);
            }
        }
        // temperature stays null when no accepted marker or end is found.
        if (temperature != null) {
            temperature = temperature.replace(TU, "");
        }
        Log.i("weather", "temperature: " + temperature);
        return startIndex;
    }

    /**
     * This uses the same acceptance test and slicing as parseTemperature, with the weather_
     * markers, and stores the phrase.
     */
    private void parseWeather(String result, int index) {
        do {
            index = result.indexOf(weather_start, index + weather_start.length() + weather_offset);
            if (index == -1) {
                break;
            }
            if (result.substring(index + weather_start.length() + weather_offset, index + weather_start.length() + weather_offset + 1).equals(weather_break)) {
                break;
            }
        } while (true);
        if (index != -1) {
            int end = result.indexOf(weather_end, index + weather_start.length() + weather_offset);
            if (end != -1) {
                weather = result.substring(index + weather_start.length() + weather_offset + 1, end);
            }
        }
        Log.i("weather", "phrase: " + weather);
    }

    public String getCity() {
        return city;
    }

    /**
     * A high containing "--" is replaced by the current temperature, and that value is stored.
     */
    public String getHigh() {
        if (high.contains("--")) {
            high = temperature;
        }
        return high;
    }

    public String getHumidity() {
        return humidity;
    }

    public String getLow() {
        return low;
    }

    public String getPrivince() {
        return privince;
    }

    public String getRay() {
        return ray;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getWeather() {
        return weather;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * The high is raised to the current temperature when that is numerically greater; for example,
     * temperature "80" with high "75" stores "80". The value "--" is kept as given. If the
     * temperature is null or not numeric, the exception is printed and the given high is kept.
     */
    public void setHigh(String high) {
        this.high = high;
        try {
            if (high.equals("--")) {
                return;
            }
            float fNow = Float.parseFloat(temperature);
            float fHigh = Float.parseFloat(high);
            if (fNow > fHigh) {
                this.high = temperature;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public void setLow(String low) {
        this.low = low;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    /**
     * When json is null, the defaults are used. Otherwise json must hold "temperature", "weather"
     * and "high_low" objects. high_low_temp is never overridden from config.
     */
    public TodayWeather(String result, JSONObject json) {
        if (json != null) {
            JSONObject tempObj = json.optJSONObject("temperature");
            temp_start = tempObj.optString("start_word");
            temp_offset = tempObj.optInt("offset");
            temp_break = tempObj.optString("break");
            temp_end = tempObj.optString("end_word");

            JSONObject weatherObj = json.optJSONObject("weather");
            weather_start = weatherObj.optString("start_word");
            weather_offset = weatherObj.optInt("offset");
            weather_break = weatherObj.optString("break");
            weather_end = weatherObj.optString("end_word");

            JSONObject highLowObj = json.optJSONObject("high_low");
            high_low_start = highLowObj.optString("start_word");
            hight_low_offset = highLowObj.optInt("temp_offset");
            high_low_end = highLowObj.optString("temp_end");
            hummity_offset = highLowObj.optInt("hummity_offset");
            hummity_start = highLowObj.optString("hummity_word");
            hummity_end = highLowObj.optString("hummity_end");
        }

        // parseTemperature returns 0 here, so parseWeather also scans from the start of the page.
        parseWeather(result, parseTemperature(result, 0));
        parseHighLow(result);
    }
}
