/*
 * Turns a free-form weather description into a display string, a drawable resource id or a numeric
 * weather code, and rewrites month-abbreviation dates into numeric form. Each of the three weather
 * matchers lowercases the input and walks the same ordered chain of substring tests against the
 * WEATHER_TEXT_ constants. It returns on the first hit and falls back to sunny. Because the chains
 * share one order, a given text hits the same branch in each, though the targets differ: "Heavy
 * Rainstorm" gives main_storm text, ic_weather_heavy_rain icon and code 4. Editing one chain
 * without the others makes text, icon and code disagree.
 */
package com.pelberen.band.weather;

import android.content.Context;

import com.pelberen.band.R;

import java.util.Locale;

public class WeatherType {

    /**
     * Numeric weather codes returned by getWeatherid. Several descriptions collapse onto one code:
     * fog and haze both give 11, and freezing rain, thunder shower, rain and shower all give 3.
     */
    public  static int WEATHER_TYPE_SUNNY = 0, WEATHER_TYPE_CLOUDY = 1, WEATHER_TYPE_LIGHT_RAIN = 2,
            WEATHER_TYPE_RAIN = 3, WEATHER_TYPE_HEAVY_RAIN = 4, WEATHER_TYPE_THUNDERSTORM = 5,
            WEATHER_TYPE_SLEET = 6, WEATHER_TYPE_HAIL = 7, WEATHER_TYPE_LIGHT_SNOW = 8,
            WEATHER_TYPE_MEDIUM_SNOW = 9, WEATHER_TYPE_HEAVY_SNOW = 10, WEATHER_TYPE_FOG_OR_HAZE = 11,
            WEATHER_TYPE_SANDSTROM = 12,WEATHER_TYPE_WIND=13;

    /**
     * These are lowercase fragments tested with String.contains, not exact names. Several are
     * substrings of others ("rain" sits inside "light rain" and "heavy rainstorm", "snow" inside
     * every snow phrase), so each matcher must test the longer phrase first.
     */
    public  static String
            WEATHER_TEXT_SUNNY="sunny",
            WEATHER_TEXT_CLOUDY="cloudy",
            WEATHER_TEXT_FIAR="fiar",
            WEATHER_TEXT_OVERCAST="overcast",
            WEATHER_TEXT_LIGHT_RAIN="light rain",
            WEATHER_TEXT_LIGHT_SNOW="light snow",
            WEATHER_TEXT_HEAVY_RAIN="heavy rain",
            WEATHER_TEXT_RANI="rain",
            WEATHER_TEXT_HEAVY_RAIN_STORM="heavy rainstorm",
            WEATHER_TEXT_TORRENTIAL_RAINSTORM="torrential rainstorm",
            WEATHER_TEXT_FREEZING_RAIN="freezing rain",
            WEATHER_TEXT_HAIL="hail",
            WEATHER_TEXT_HEAVY_SNOW="heavy snow",
            WEATHER_TEXT_MEDIUM_SNOW="medium snow",
            WEATHER_TEXT_SLEET="sleet",
            WEATHER_TEXT_SNOW="snow",
            WEATHER_TEXT_SNOW_SHOWER="snow shower",
            WEATHER_TEXT_FOG="fog",
            WEATHER_TEXT_HAZE="haze",
            WEATHER_TEXT_SANDSTORM="sandstorm",
            WEATHER_TEXT_THUNDER_SHOWER="thunder shower",
            WEATHER_TEXT_SHOWER="shower",
            WEATHER_TEXT_WIND="wind",
            WEATHER_TEXT_THUNDERSTORM="thunderstorm";



    /**
     * Maps a weather description to its localized display string.
     */
    public static String chineseWeather(Context context, String weather) {
        // Lowercasing makes the match case-insensitive against the lowercase constants; a null
        // description throws NullPointerException here.
        weather = weather.toLowerCase();

        // Tested first, so any text mentioning sunny wins; "Mostly Sunny" gives main_sunny before
        // any later check.
        if (weather.contains(WEATHER_TEXT_SUNNY)) {
            context.getString(R.string.main_sunny);
            return context.getString(R.string.main_sunny);
        }
        if (weather.contains(WEATHER_TEXT_FIAR)) {
            return context.getString(R.string.main_sunny);
        }
        // The substring match covers qualified forms: "Partly Cloudy" lowercases to "partly
        // cloudy", skips both sunny tests and returns main_cloud.
        if (weather.contains(WEATHER_TEXT_CLOUDY)) {
            return context.getString(R.string.main_cloud);
        }
        if (weather.contains(WEATHER_TEXT_OVERCAST)) {
            return context.getString(R.string.main_cloud);
        }
        // Must precede the plain rain test further down, which would otherwise take "light rain"
        // too. Both give main_rain in this chain, but the icon and code chains keep them apart.
        if (weather.contains(WEATHER_TEXT_LIGHT_RAIN)) {
            return context.getString(R.string.main_rain);
        }
        // Placed ahead of heavy rain because "heavy rainstorm" contains "heavy rain". The text
        // "Heavy Rainstorm" stops here with main_storm; reversing the two tests would return
        // main_heavy_rain.
        if (weather.contains(WEATHER_TEXT_HEAVY_RAIN_STORM)) {
            return context.getString(R.string.main_storm);
        }
        if (weather.contains(WEATHER_TEXT_HEAVY_RAIN)) {
            return context.getString(R.string.main_heavy_rain);
        }
        // Tested before plain rain so freezing rain is picked out; in this chain both still
        // resolve to main_rain.
        if (weather.contains(WEATHER_TEXT_FREEZING_RAIN)) {
            return context.getString(R.string.main_rain);
        }
        if (weather.contains(WEATHER_TEXT_THUNDER_SHOWER)) {
            return context.getString(R.string.main_thunderstorm);
        }
        // Catches any remaining text containing rain, so a mixed phrase such as "Rain And Snow"
        // returns main_rain here and never reaches the sleet or snow tests.
        if (weather.contains(WEATHER_TEXT_RANI)) {
            return context.getString(R.string.main_rain);
        }
        if (weather.contains(WEATHER_TEXT_SLEET)) {
            return context.getString(R.string.main_sleet);
        }
        if (weather.contains(WEATHER_TEXT_HAIL)) {
            return context.getString(R.string.main_hail);
        }
        // Snow intensities are tested before the bare snow test at the end of the chain, which
        // would otherwise return main_medium_snow for all of them.
        if (weather.contains(WEATHER_TEXT_LIGHT_SNOW)) {
            return context.getString(R.string.main_light_snow);
        }
        if (weather.contains(WEATHER_TEXT_MEDIUM_SNOW)) {
            return context.getString(R.string.main_medium_snow);
        }
        if (weather.contains(WEATHER_TEXT_HEAVY_SNOW)) {
            return context.getString(R.string.main_heavy_snow);
        }
        // Precedes the shower test, which would map "snow showers" to main_thunderstorm; here it
        // returns main_snower_showr instead.
        if (weather.contains(WEATHER_TEXT_SNOW_SHOWER)) {
            return context.getString(R.string.main_snower_showr);
        }
        // Fog and haze both yield main_fog.
        if (weather.contains(WEATHER_TEXT_FOG)) {
            return context.getString(R.string.main_fog);
        }
        if (weather.contains(WEATHER_TEXT_HAZE)) {
            return context.getString(R.string.main_fog);
        }
        if (weather.contains(WEATHER_TEXT_SANDSTORM)) {
            return context.getString(R.string.main_sandstorm);
        }
        if (weather.contains(WEATHER_TEXT_TORRENTIAL_RAINSTORM)) {
            return context.getString(R.string.main_thunderstorm);
        }
        // Generic shower text such as "Scattered Showers" returns main_thunderstorm; thunder and
        // snow showers were already taken above.
        if (weather.contains(WEATHER_TEXT_SHOWER)) {
            return context.getString(R.string.main_thunderstorm);
        }
        if (weather.contains(WEATHER_TEXT_WIND)) {
            return context.getString(R.string.main_wind);
        }
        // Plain "Thunderstorms" reaches this branch because no earlier fragment occurs in it, and
        // gets main_thunder, a different string from the shower branches.
        if (weather.contains(WEATHER_TEXT_THUNDERSTORM)) {
            return context.getString(R.string.main_thunder);
        }
        // This is the last fragment test: any snow phrase not caught earlier, such as "Blowing
        // Snow", becomes main_medium_snow.
        if (weather.contains(WEATHER_TEXT_SNOW)) {
            return context.getString(R.string.main_medium_snow);
        }
        // Text that matches nothing, including an empty string, gets the sunny string.
        return context.getString(R.string.main_sunny);
    }

    /**
     * Returns a drawable id through the same ordered substring chain as chineseWeather, with its
     * own grouping. Freezing rain, thunder shower, rain and shower all map to ic_weather_thunder,
     * while snow shower and bare snow map to ic_weather_snow_medium.
     */
    public static int getWeatherIcon(String weather){
        weather = weather.toLowerCase();
        if (weather.contains(WEATHER_TEXT_SUNNY)) {
            return R.drawable.ic_weather_sunny;
        }
        if (weather.contains(WEATHER_TEXT_FIAR)) {
            return R.drawable.ic_weather_sunny;
        }
        if (weather.contains(WEATHER_TEXT_CLOUDY)) {
            return R.drawable.ic_weather_could;
        }
        if (weather.contains(WEATHER_TEXT_OVERCAST)) {
            return R.drawable.ic_weather_could;
        }
        if (weather.contains(WEATHER_TEXT_LIGHT_RAIN)) {
            return R.drawable.ic_weather_rain;
        }
        if (weather.contains(WEATHER_TEXT_HEAVY_RAIN_STORM)) {
            return R.drawable.ic_weather_heavy_rain;
        }
        if (weather.contains(WEATHER_TEXT_HEAVY_RAIN)) {
            return R.drawable.ic_weather_heavy_rain;
        }
        if (weather.contains(WEATHER_TEXT_FREEZING_RAIN)) {
            return R.drawable.ic_weather_thunder;
        }
        if (weather.contains(WEATHER_TEXT_THUNDER_SHOWER)) {
            return R.drawable.ic_weather_thunder;
        }
        if (weather.contains(WEATHER_TEXT_RANI)) {
            return R.drawable.ic_weather_thunder;
        }
        if (weather.contains(WEATHER_TEXT_SLEET)) {
            return R.drawable.ic_weather_sledt;
        }
        if (weather.contains(WEATHER_TEXT_HAIL)) {
            return R.drawable.ic_weather_hai;
        }
        if (weather.contains(WEATHER_TEXT_LIGHT_SNOW)) {
            return R.drawable.ic_weather_snow_light;
        }
        if (weather.contains(WEATHER_TEXT_MEDIUM_SNOW)) {
            return R.drawable.ic_weather_snow_medium;
        }
        if (weather.contains(WEATHER_TEXT_HEAVY_SNOW)) {
            return R.drawable.ic_weather_snow_heavy;
        }
        if (weather.contains(WEATHER_TEXT_SNOW_SHOWER)) {
            return R.drawable.ic_weather_snow_medium;
        }
        if (weather.contains(WEATHER_TEXT_FOG)) {
            return R.drawable.ic_weather_foggy;
        }
        if (weather.contains(WEATHER_TEXT_HAZE)) {
            return R.drawable.ic_weather_foggy;
        }
        if (weather.contains(WEATHER_TEXT_SANDSTORM)) {
            return R.drawable.ic_weather_dusty;
        }
        if (weather.contains(WEATHER_TEXT_TORRENTIAL_RAINSTORM)) {
            return R.drawable.ic_weather_dusty;
        }
        if (weather.contains(WEATHER_TEXT_SHOWER)) {
            return R.drawable.ic_weather_thunder;
        }
        if (weather.contains(WEATHER_TEXT_WIND)) {
            return R.drawable.ic_weather_windy;
        }
        // Plain thunderstorm text gets ic_weather_thundery, distinct from the ic_weather_thunder
        // used for rain and showers.
        if (weather.contains(WEATHER_TEXT_THUNDERSTORM)) {
            return R.drawable.ic_weather_thundery;
        }
        if (weather.contains(WEATHER_TEXT_SNOW)) {
            return R.drawable.ic_weather_snow_medium;
        }

        // Unmatched or empty text falls back to the sunny icon.
        return R.drawable.ic_weather_sunny;
    }
    /**
     * White variant of getWeatherIcon, with identical branches and order; each returns the _white
     * counterpart, so "Partly Cloudy" gives ic_weather_could_white. Keep the two chains in step so
     * both icon sets agree for the same text.
     */
    public  static int getWeatherWhiteIcon(String weather){
        weather = weather.toLowerCase();
        if (weather.contains(WEATHER_TEXT_SUNNY)) {
            return R.drawable.ic_weather_sunny_white;
        }
        if (weather.contains(WEATHER_TEXT_FIAR)) {
            return R.drawable.ic_weather_sunny_white;
        }
        if (weather.contains(WEATHER_TEXT_CLOUDY)) {
            return R.drawable.ic_weather_could_white;
        }
        if (weather.contains(WEATHER_TEXT_OVERCAST)) {
            return R.drawable.ic_weather_could_white;
        }
        if (weather.contains(WEATHER_TEXT_LIGHT_RAIN)) {
            return R.drawable.ic_weather_rain_white;
        }
        if (weather.contains(WEATHER_TEXT_HEAVY_RAIN_STORM)) {
            return R.drawable.ic_weather_heavy_rain_white;
        }
        if (weather.contains(WEATHER_TEXT_HEAVY_RAIN)) {
            return R.drawable.ic_weather_heavy_rain_white;
        }
        if (weather.contains(WEATHER_TEXT_FREEZING_RAIN)) {
            return R.drawable.ic_weather_thunder_white;
        }
        if (weather.contains(WEATHER_TEXT_THUNDER_SHOWER)) {
            return R.drawable.ic_weather_thunder_white;
        }
        if (weather.contains(WEATHER_TEXT_RANI)) {
            return R.drawable.ic_weather_thunder_white;
        }
        if (weather.contains(WEATHER_TEXT_SLEET)) {
            return R.drawable.ic_weather_sledt_white;
        }
        if (weather.contains(WEATHER_TEXT_HAIL)) {
            return R.drawable.ic_weather_hai_white;
        }
        if (weather.contains(WEATHER_TEXT_LIGHT_SNOW)) {
            return R.drawable.ic_weather_snow_light_white;
        }
        if (weather.contains(WEATHER_TEXT_MEDIUM_SNOW)) {
            return R.drawable.ic_weather_snow_medium_white;
        }
        if (weather.contains(WEATHER_TEXT_HEAVY_SNOW)) {
            return R.drawable.ic_weather_snow_heavy_white;
        }
        if (weather.contains(WEATHER_TEXT_SNOW_SHOWER)) {
            return R.drawable.ic_weather_snow_medium_white;
        }
        if (weather.contains(WEATHER_TEXT_FOG)) {
            return R.drawable.ic_weather_foggy_white;
        }
        if (weather.contains(WEATHER_TEXT_HAZE)) {
            return R.drawable.ic_weather_foggy_white;
        }
        if (weather.contains(WEATHER_TEXT_SANDSTORM)) {
            return R.drawable.ic_weather_dusty_white;
        }
        if (weather.contains(WEATHER_TEXT_TORRENTIAL_RAINSTORM)) {
            return R.drawable.ic_weather_dusty_white;
        }
        if (weather.contains(WEATHER_TEXT_SHOWER)) {
            return R.drawable.ic_weather_thunder_white;
        }
        if (weather.contains(WEATHER_TEXT_WIND)) {
            return R.drawable.ic_weather_windy_white;
        }
        if (weather.contains(WEATHER_TEXT_THUNDERSTORM)) {
            return R.drawable.ic_weather_thundery_white;
        }
        if (weather.contains(WEATHER_TEXT_SNOW)) {
            return R.drawable.ic_weather_snow_medium_white;
        }

        return R.drawable.ic_weather_sunny_white;
    }


    /**
     * Rewrites uppercase three-letter month abbreviations into the month number plus a hyphen,
     * then rejoins the first two space-separated tokens with a zero-padded day. Matching is
     * case-sensitive, so "Mar" is left as is, and a null date throws NullPointerException. For
     * example, "MAR 7" becomes "3- 7" and splits into "3-" and "7"; because "7" is one character,
     * the result is "3-07".
     */
    public static String chinesMonth(String date) {
        String language = Locale.getDefault().getLanguage();
        // Each abbreviation is replaced wherever it occurs, and the replacements run in calendar
        // order on the already-rewritten string.
        if (date.contains("JAN")) {
            date = date.replace("JAN", "1-");
        }
        if (date.contains("FEB")) {
            date = date.replace("FEB", "2-");
        }
        if (date.contains("MAR")) {
            date = date.replace("MAR", "3-");
        }
        if (date.contains("APR")) {
            date = date.replace("APR", "4-");
        }
        if (date.contains("MAY")) {
            date = date.replace("MAY", "5-");
        }
        if (date.contains("JUN")) {
            date = date.replace("JUN", "6-");
        }
        if (date.contains("JUL")) {
            date = date.replace("JUL", "7-");
        }
        if (date.contains("AUG")) {
            date = date.replace("AUG", "8-");
        }
        if (date.contains("SEP")) {
            date = date.replace("SEP", "9-");
        }
        if (date.contains("OCT")) {
            date = date.replace("OCT", "10-");
        }
        if (date.contains("NOV")) {
            date = date.replace("NOV", "11-");
        }
        if (date.contains("DEC")) {
            date = date.replace("DEC", "12-");
        }
        // When the second token is shorter than two characters, only the first two tokens are used
        // and any third is dropped. With three or more tokens and a longer second token, the
        // string is returned without rejoining.
        String[] dateS = date.split(" ");
        try {
            // A two-character day takes the second branch: "OCT 17" becomes "10- 17", and since
            // "10-" already ends with a hyphen none is added, giving "10-17". A first token
            // without a trailing hyphen gets one inserted.
            if (dateS.length >= 2 && dateS[1].length() < 2) {
                date = dateS[0] + "0" + dateS[1];
            }else
                if(dateS.length==2)date=dateS[0]+(dateS[0].endsWith("-") ? "" : "-")+dateS[1];
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A single-token string comes back with only the month replacement applied.
        return date;
    }

    /**
     * Returns one of the WEATHER_TYPE_ codes through the same ordered substring chain, so a text
     * gets the code of the branch its text and icon came from. Unmatched or empty input gives 0,
     * WEATHER_TYPE_SUNNY.
     */
    public static int getWeatherid(String weather){
        weather = weather.toLowerCase();
        if (weather.contains(WEATHER_TEXT_SUNNY)) {
            return WEATHER_TYPE_SUNNY;
        }
        if (weather.contains(WEATHER_TEXT_FIAR)) {
            return WEATHER_TYPE_SUNNY;
        }
        if (weather.contains(WEATHER_TEXT_CLOUDY)) {
            return WEATHER_TYPE_CLOUDY;
        }
        if (weather.contains(WEATHER_TEXT_OVERCAST)) {
            return WEATHER_TYPE_CLOUDY;
        }
        if (weather.contains(WEATHER_TEXT_LIGHT_RAIN)) {
            return WEATHER_TYPE_LIGHT_RAIN;
        }
        if (weather.contains(WEATHER_TEXT_HEAVY_RAIN_STORM)) {
            return WEATHER_TYPE_HEAVY_RAIN;
        }
        if (weather.contains(WEATHER_TEXT_HEAVY_RAIN)) {
            return WEATHER_TYPE_HEAVY_RAIN;
        }
        // Freezing rain, thunder shower, plain rain and shower text all collapse to
        // WEATHER_TYPE_RAIN (3), even though the text chain labels showers main_thunderstorm.
        if (weather.contains(WEATHER_TEXT_FREEZING_RAIN)) {
            return WEATHER_TYPE_RAIN;
        }
        if (weather.contains(WEATHER_TEXT_THUNDER_SHOWER)) {
            return WEATHER_TYPE_RAIN;
        }
        if (weather.contains(WEATHER_TEXT_RANI)) {
            return WEATHER_TYPE_RAIN;
        }
        if (weather.contains(WEATHER_TEXT_SLEET)) {
            return WEATHER_TYPE_SLEET;
        }
        if (weather.contains(WEATHER_TEXT_HAIL)) {
            return WEATHER_TYPE_HAIL;
        }
        if (weather.contains(WEATHER_TEXT_LIGHT_SNOW)) {
            return WEATHER_TYPE_LIGHT_SNOW;
        }
        if (weather.contains(WEATHER_TEXT_MEDIUM_SNOW)) {
            return WEATHER_TYPE_MEDIUM_SNOW;
        }
        if (weather.contains(WEATHER_TEXT_HEAVY_SNOW)) {
            return WEATHER_TYPE_HEAVY_SNOW;
        }
        if (weather.contains(WEATHER_TEXT_SNOW_SHOWER)) {
            return WEATHER_TYPE_MEDIUM_SNOW;
        }
        if (weather.contains(WEATHER_TEXT_FOG)) {
            return WEATHER_TYPE_FOG_OR_HAZE;
        }
        if (weather.contains(WEATHER_TEXT_HAZE)) {
            return WEATHER_TYPE_FOG_OR_HAZE;
        }
        if (weather.contains(WEATHER_TEXT_SANDSTORM)) {
            return WEATHER_TYPE_SANDSTROM ;
        }
        if (weather.contains(WEATHER_TEXT_TORRENTIAL_RAINSTORM)) {
            return WEATHER_TYPE_THUNDERSTORM;
        }
        if (weather.contains(WEATHER_TEXT_SHOWER)) {
            return WEATHER_TYPE_RAIN;
        }
        if (weather.contains(WEATHER_TEXT_WIND)) {
            return WEATHER_TYPE_WIND;
        }
        // Plain "Thunderstorms" reaches this branch and gives 5.
        if (weather.contains(WEATHER_TEXT_THUNDERSTORM)) {
            return WEATHER_TYPE_THUNDERSTORM;
        }
        // Remaining snow text defaults to the medium intensity, 9.
        if (weather.contains(WEATHER_TEXT_SNOW)) {
            return WEATHER_TYPE_MEDIUM_SNOW;
        }
        return WEATHER_TYPE_SUNNY;
    }
}
