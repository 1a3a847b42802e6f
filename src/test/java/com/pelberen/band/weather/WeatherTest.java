package com.pelberen.band.weather;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelberen.band.BandRig;
import com.pelberen.band.R;
import com.pelberen.band.data.UserData;
import com.pelberen.band.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import app.band.gatt.GattUuids;
import standin.StandInBand;
import standin.StandInWeatherSite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WeatherTest.PhoneGeocoder.class)
public class WeatherTest {

    /** The phone's geocoder: every look-up finds the address the test gives. */
    @Implements(Geocoder.class)
    public static class PhoneGeocoder {
        static List<Address> found = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return found;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final LocalDate today = LocalDate.now();
    private StandInWeatherSite site;

    @Before
    public void setUp() throws Exception {
        Address address = new Address(Locale.US);
        address.setLocality("Springfield");
        PhoneGeocoder.found = Collections.singletonList(address);
        // °F, as the site gives them: today, then 5 days from today.
        site = new StandInWeatherSite(77, "Sunny", 84, 68, 65).day(today, "Partly Cloudy", 86, 68)
                .day(today.plusDays(1), "Rain", 59, 50).day(today.plusDays(2), "Light Snow", 32, 23)
                .day(today.plusDays(3), "Fog", 50, 41).day(today.plusDays(4), "Windy", 68, 59);
        WeatherNet.baseUrl = site.baseUrl();
    }

    @After
    public void tearDown() {
        site.stop();
    }

    private void phoneAt(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
    }

    /** Lets the app's weather thread and the main looper run until done holds. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            BandRig.wait(25);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void screenShowsTodayAndTheForecastFromTheSiteAndSwitchesUnit() throws Exception {
        new BandRig();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tvWeatherPush).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        WeatherActivity screen = Robolectric.buildActivity(WeatherActivity.class, open).setup().get();
        phoneAt(39.78, -89.65);
        until(() -> text(screen.tvTemp).endsWith("C"));
        assertTrue(site.requests.contains("/today/l/39.78,-89.65"));

        assertEquals("Springfield", text(screen.tvCity));
        assertEquals("25°C", text(screen.tvTemp));
        assertEquals("20C° ~ 30C°", text(screen.tvTemperature));
        assertEquals("65%", text(screen.tvHumitidy));
        assertEquals(R.drawable.ic_weather_could_white, shadowOf(screen.weather_icon.getDrawable()).getCreatedFromResId());
        String[][] rows = {{"10~15°C", "50~59°F"}, {"-5~0°C", "23~32°F"}, {"5~10°C", "41~50°F"}, {"15~20°C", "59~68°F"}};
        int[] icons = {R.drawable.ic_weather_thunder, R.drawable.ic_weather_snow_light, R.drawable.ic_weather_foggy, R.drawable.ic_weather_windy};
        for (int unit = 0; unit < 2; unit++) {
            screen.list.measure(0, 0);
            screen.list.layout(0, 0, 480, 1600);
            assertEquals(4, screen.list.getChildCount());
            for (int i = 0; i < 4; i++) {
                String label = today.plusDays(i + 1).format(DateTimeFormatter.ofPattern("EEE, MMM d", Locale.US)).toLowerCase();
                assertEquals(label, text(screen.list.getChildAt(i).findViewById(R.id.day)));
                assertEquals(rows[i][unit], text(screen.list.getChildAt(i).findViewById(R.id.temp)));
                ImageView icon = screen.list.getChildAt(i).findViewById(R.id.weather_icon);
                assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            }
            if (unit == 0) {
                screen.scUnit.performClick();
            }
        }
        assertEquals(1, UserData.getInstance().getWeatherUnit());
        assertEquals("77°F", text(screen.tvTemp));
        assertEquals("68F° ~ 86F°", text(screen.tvTemperature));
    }

    private static List<byte[]> frames(StandInBand band) {
        List<byte[]> frames = new ArrayList<>();
        for (byte[] value : band.writtenTo(GattUuids.displayCharacteristic)) {
            if (value.length == 20 && value[0] == (byte) 0xF1 && value[1] == 4) {
                frames.add(value);
            }
        }
        return frames;
    }

    /** Connects a band that has weather, ends its history sync and gives the phone a location; returns once day 0 went out. */
    private StandInBand syncedBand() throws Exception {
        BandRig rig = new BandRig();
        Robolectric.buildActivity(MainActivity.class).setup();
        byte[] info = BandRig.BAND_INFO.clone();
        info[16] = 0x02; // weather bit
        StandInBand band = rig.connect(info);
        band.notify(GattUuids.notifyCharacteristic, new byte[]{(byte) 0xF4, 1, 0, 0, 0, 0, 0, 0}); // history sync ended
        BandRig.wait(100);
        phoneAt(39.78, -89.65);
        until(() -> frames(band).size() == 1);
        return band;
    }

    @Test
    public void afterASyncTheBandGetsOneDayPerAcknowledgement() throws Exception {
        StandInBand band = syncedBand();
        int year = Calendar.getInstance().get(Calendar.YEAR) - 2000;
        // today, °C (the stored unit 0): now 25, low 20, high 30, humidity 65, partly cloudy (1)
        byte[] day0 = {(byte) 0xF1, 4, 0, 0, 5, (byte) year, (byte) today.getMonthValue(), (byte) today.getDayOfMonth(),
                0, 65, 0, 0, 25, 0, 20, 0, 30, 1, 1, (byte) 0xFF};
        assertArrayEquals(day0, frames(band).get(0));
        int[][] lowHighType = {{10, 15, 3}, {-5, 0, 8}, {5, 10, 11}, {15, 20, 13}};
        for (int i = 1; i < 5; i++) {
            BandRig.wait(1000);
            assertEquals(i, frames(band).size());
            band.notify(GattUuids.notifyCharacteristic, new byte[]{(byte) 0xF1, 7});
            int sent = i + 1;
            until(() -> frames(band).size() == sent);
            byte[] frame = frames(band).get(i);
            LocalDate day = today.plusDays(i);
            assertEquals(i, frame[3]);
            assertEquals(day.getMonthValue(), frame[6]);
            assertEquals(day.getDayOfMonth(), frame[7]);
            assertEquals(lowHighType[i - 1][0], (short) ((frame[13] << 8) | (frame[14] & 0xFF)));
            assertEquals(lowHighType[i - 1][1], (short) ((frame[15] << 8) | (frame[16] & 0xFF)));
            assertEquals(lowHighType[i - 1][2], frame[17]);
        }
        band.notify(GattUuids.notifyCharacteristic, new byte[]{(byte) 0xF1, 7});
        BandRig.wait(1000);
        assertEquals(5, frames(band).size());
    }

    @Test
    public void aShortForecastWithNoHumidityReachesTheBandAndEnds() throws Exception {
        site.stop();
        site = new StandInWeatherSite(77, "Sunny", 84, 68, "--").day(today, "Sunny", 86, 68).day(today.plusDays(1), "Rain", 59, 50);
        WeatherNet.baseUrl = site.baseUrl();
        StandInBand band = syncedBand();
        assertEquals(2, frames(band).get(0)[4]); // days in the list
        assertEquals(0, frames(band).get(0)[9]); // no humidity
        for (int acks = 1; acks <= 2; acks++) {
            band.notify(GattUuids.notifyCharacteristic, new byte[]{(byte) 0xF1, 7});
            BandRig.wait(1000);
        }
        assertEquals(2, frames(band).size());
    }

    @Test
    public void valuesWithNoReadingShowAsDashesOnTheScreen() throws Exception {
        site.stop();
        site = new StandInWeatherSite("--", "Sunny", 84, 68, 65).day(today, "Sunny", 86, 68).day(today.plusDays(1), "Rain", "--", 50);
        WeatherNet.baseUrl = site.baseUrl();
        new BandRig();
        WeatherActivity screen = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        phoneAt(39.78, -89.65);
        until(() -> text(screen.tvTemp).endsWith("C"));
        assertEquals("--°C", text(screen.tvTemp));
        screen.list.measure(0, 0);
        screen.list.layout(0, 0, 480, 1600);
        assertEquals("10~--°C", text(screen.list.getChildAt(0).findViewById(R.id.temp)));
    }

    private static String block(String label, String phrase, String temps) {
        return "<div class=\"slot title\"><h4>" + label + "</h4><p>" + phrase + "</p><div class=\"slot temp\">" + temps + "</div></div>";
    }

    @Test
    public void pagesAreScrapedBetweenTheShippedMarkers() throws Exception {
        JSONObject config = new JSONObject(new String(app.getAssets().open("weather.json").readAllBytes(), StandardCharsets.UTF_8));
        TodayWeather now = new TodayWeather("<html><body><span class=\"CurrentConditions--tempValueLabel\">Feels</span>"
                + "<span class=\"CurrentConditions--tempValue\">-4°</span><div class=\"CurrentConditions--phraseValue\">Snow</div>"
                + "<div>High / Low</div><span data-testid=\"TemperatureValue\">--</span>/<span data-testid=\"TemperatureValue\">-9°</span>"
                + "<span data-testid=\"PercentageValue\">80%</span></body></html>", config.optJSONObject("today"));
        assertEquals("-4", now.getTemperature());
        assertEquals("Snow", now.getWeather());
        assertEquals("-4", now.getHigh()); // no high: the current temperature stands for it
        now.setHigh("-2");
        assertEquals("-2", now.getHigh()); // a high below zero stays
        assertEquals("-9", now.getLow());
        assertEquals("80", now.getHumidity());
        // no current temperature on the page: the rest is still read
        TodayWeather noTemperature = new TodayWeather("<html><body><span class=\"CurrentConditions--tempValueLabel\">Feels</span>"
                + "<div class=\"CurrentConditions--phraseValue\">Snow</div></body></html>", config.optJSONObject("today"));
        assertEquals("Snow", noTemperature.getWeather());

        StringBuilder page = new StringBuilder("<html><head><title>Ten day</title></head><body>")
                .append(block("Today", "Sunny", "80°/60°")).append(block("Tonight", "Clear", "--/58°"));
        for (int day = 9; day < 15; day++) {
            page.append(block("Sat, Mar " + day, "Rain", "70°/-" + day + "°"));
        }
        List<HashMap<String, String>> days = new FiveDaysWeather(page + "</body></html>", config).getModels();
        assertEquals(5, days.size());
        assertEquals("sat, mar 9", days.get(0).get(WeatherConstant.DATE));
        assertEquals("70", days.get(0).get(WeatherConstant.HIG_TEMP));
        assertEquals("-9", days.get(0).get(WeatherConstant.LOW_TEMP));
        assertEquals("Rain", days.get(0).get(WeatherConstant.WEATHER));
        assertEquals("sat, mar 13", days.get(4).get(WeatherConstant.DATE));
    }

    @Test
    public void temperaturesTurnFromFahrenheitToCelsiusOnlyForUnitC() {
        Weather weather = new Weather(app);
        assertEquals(25, weather.tempFromUnit((short) 77, WeatherConstant.TEMP_UNIT_C));
        assertEquals(-20, weather.tempFromUnit((short) -4, WeatherConstant.TEMP_UNIT_C));
        assertEquals(77, weather.tempFromUnit((short) 77, WeatherConstant.TEMP_UNIT_F));
        assertEquals(Short.MAX_VALUE, weather.tempFromUnit(Weather.tempForInt("--"), WeatherConstant.TEMP_UNIT_C));

        HashMap<String, String> day = new HashMap<>();
        day.put(WeatherConstant.DATE, "sat, mar 9");
        day.put(WeatherConstant.WEATHER, "Light Snow");
        day.put(WeatherConstant.LOW_TEMP, "-4");
        day.put(WeatherConstant.HIG_TEMP, "--");
        byte[] fahrenheit = new WeatherModel(day, (byte) WeatherConstant.TEMP_UNIT_F).toBytes((byte) 2, (byte) 5, (byte) 24);
        assertArrayEquals(new byte[]{(byte) 0xF1, 4, 0, 2, 5, 24, 3, 9, 1, 0, 0, 0x7F, (byte) 0xFF, (byte) 0xFF, (byte) 0xFC,
                0x7F, (byte) 0xFF, 8, 8, (byte) 0xFF}, fahrenheit);
        byte[] celsius = new WeatherModel(day, (byte) WeatherConstant.TEMP_UNIT_C).toBytes((byte) 2, (byte) 5, (byte) 24);
        assertEquals(-20, (short) ((celsius[13] << 8) | (celsius[14] & 0xFF)));
        assertEquals(Short.MAX_VALUE, (short) ((celsius[11] << 8) | (celsius[12] & 0xFF))); // no current temperature
        assertEquals(Short.MAX_VALUE, (short) ((celsius[15] << 8) | (celsius[16] & 0xFF))); // no high
    }

    private void fetchedMinutesAgo(int minutes) {
        app.getSharedPreferences(WeatherNet.FILE_NAME, Context.MODE_PRIVATE).edit()
                .putLong(WeatherNet.LAST_TIME, System.currentTimeMillis() - minutes * 60000L).commit();
    }

    @Test
    public void pagesAreFetchedAgainOnlyAfterAnHour() {
        WeatherNet net = new WeatherNet();
        net.requestWeather(app, 1.5, 2.5);
        assertEquals(Arrays.asList("/today/l/1.5,2.5", "/tenday/l/1.5,2.5"), site.requests);
        fetchedMinutesAgo(59);
        WeatherNet cached = new WeatherNet();
        cached.requestWeather(app, 1.5, 2.5);
        assertEquals(2, site.requests.size());
        assertEquals("77", cached.getTodayWeather().getTemperature());
        assertEquals(5, cached.getFiveDaysWeather().getModels().size());
        fetchedMinutesAgo(60);
        net.requestWeather(app, 1.5, 2.5);
        assertEquals(4, site.requests.size());
    }

    @Test
    public void aFetchThatFailedOnceDoesNotStopTheNext() throws Exception {
        StandInWeatherSite offline = new StandInWeatherSite(0, "", 0, 0, 0);
        WeatherNet.baseUrl = offline.baseUrl();
        offline.stop();
        WeatherNet net = new WeatherNet();
        net.requestWeather(app, 1.5, 2.5);
        WeatherNet.baseUrl = site.baseUrl();
        net.requestWeather(app, 1.5, 2.5);
        assertEquals("77", net.getTodayWeather().getTemperature());
    }

    @Test
    public void weatherTextGivesTheBandCodeAndIcons() {
        Object[][] cases = {{"Mostly Sunny", 0, R.drawable.ic_weather_sunny, R.drawable.ic_weather_sunny_white},
                {"Partly Cloudy", 1, R.drawable.ic_weather_could, R.drawable.ic_weather_could_white},
                {"Light Rain", 2, R.drawable.ic_weather_rain, R.drawable.ic_weather_rain_white},
                {"Heavy Rainstorm", 4, R.drawable.ic_weather_heavy_rain, R.drawable.ic_weather_heavy_rain_white},
                {"Snow Showers", 9, R.drawable.ic_weather_snow_medium, R.drawable.ic_weather_snow_medium_white},
                {"Scattered Thunderstorms", 5, R.drawable.ic_weather_thundery, R.drawable.ic_weather_thundery_white},
                {"Haze", 11, R.drawable.ic_weather_foggy, R.drawable.ic_weather_foggy_white},
                {"", 0, R.drawable.ic_weather_sunny, R.drawable.ic_weather_sunny_white}};
        for (Object[] c : cases) {
            String text = (String) c[0];
            assertEquals(text, c[1], WeatherType.getWeatherid(text));
            assertEquals(text, c[2], WeatherType.getWeatherIcon(text));
            assertEquals(text, c[3], WeatherType.getWeatherWhiteIcon(text));
        }
        assertEquals("3-15", WeatherType.chinesMonth("MAR 15")); // a day label with a two-digit day
    }
}
