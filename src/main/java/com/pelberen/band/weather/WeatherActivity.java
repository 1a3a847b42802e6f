/*
 * Shows today's weather, a Celsius/Fahrenheit switch and a list of the coming days from the shared
 * Weather instance. init sets up the views and adapter from saved user data and draws whatever is
 * already loaded. onResume registers for ACTION_LOAD_WEATHER_FINISH and starts a refresh, and each
 * finish broadcast redraws through updateui on the UI thread. The unit field, read from and saved
 * to UserData, decides whether the parsed values are shown converted to Celsius.
 */
package com.pelberen.band.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import app.base.BaseActivity;

import com.pelberen.band.R;
import com.pelberen.band.data.UserData;

public class WeatherActivity extends BaseActivity {
    @BindView(R.id.title)
    public TextView title;
    @BindView(R.id.tv_city)
    public TextView tvCity;
    @BindView(R.id.tv_temperature)
    public TextView tvTemperature;
    @BindView(R.id.tv_humitidy)
    public TextView tvHumitidy;
    @BindView(R.id.weather_icon)
    public ImageView weather_icon;
    @BindView(R.id.sc_unit)
    public SwitchCompat scUnit;
    @BindView(R.id.tv_temp)
    public TextView tvTemp;
    @BindView(R.id.list)
    public RecyclerView list;
    /**
     * TEMP_UNIT_C or TEMP_UNIT_F, kept in step with the switch and with UserData.
     */
    public int unit;
    public int temp, humidity, high, low, weatherid;
    public String ray;
    public WeatherAdapter adapter;
    /**
     * Null until Weather.InitWeather has run; init creates the instance in that case.
     */
    public Weather weather = Weather.getInstance();
    public UserData userdata;

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setWeather();
        }
    };

    /**
     * Skips the redraw while no today weather is loaded, for example after a failed fetch.
     */
    private void setWeather() {
        weather = Weather.getInstance();
        if (weather.getToday() == null) {
            return;
        }
        runOnUiThread(() ->
                updateui()
        );
    }

    /**
     * Reads every value again from Weather, so it serves both new data and a unit change. A parser
     * result of Short.MAX_VALUE is shown as "--".
     */
    private void updateui() {
        if (weather != null && weather.getToday() != null) {
            // The adapter's unit letter is set before its data changes, because rows convert with
            // it when they are bound.
            adapter.unit = unit == WeatherConstant.TEMP_UNIT_C ? "C" : "F";
            high = weather.tempFromUnit(weather.getHighInt(), unit);
            low = weather.tempFromUnit(weather.getLowInt(), unit);
            humidity = weather.getHumidityInt();
            temp = weather.tempFromUnit(weather.getTempperatureInt(), unit);
            tvCity.setText(weather.getCity());
            // The city is saved so that init can show it before the next load finishes.
            userdata.setWeatherCity(weather.getCity());
            weather_icon.setImageResource(WeatherType.getWeatherWhiteIcon(weather.getToday().getWeather()));

            tvTemperature.setText(String.format("%s%s ~ %s%s", (low == Short.MAX_VALUE ? "--" : low) + adapter.unit, "°", (high == Short.MAX_VALUE ? "--" : high) + adapter.unit, "°"));
            tvTemp.setText((temp == Short.MAX_VALUE ? "--" : temp) + "°" + adapter.unit);
            tvHumitidy.setText(weather.getHumidity() + "%");
            if (weather.getFiveDay() != null) {
                adapter.setData(weather.fiveDays());
            }
            list.setVisibility(View.VISIBLE);
            scUnit.setChecked(unit == WeatherConstant.TEMP_UNIT_F);//1-华氏
            weatherid = WeatherType.getWeatherid(weather.getToday().getWeather());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void init() {
        // The unit is read before anything is drawn, because the switch state and updateui both
        // depend on it.
        userdata = UserData.getInstance();
        unit = userdata.getWeatherUnit();//初始化温度单位
        if (weather == null) {
            Weather.InitWeather(WeatherActivity.this);
            weather = Weather.getInstance();
        }
        title.setText(R.string.weather);
        tvCity.setText(userdata.getWeatherCity());
        tvCity.setVisibility(View.VISIBLE);
        scUnit.setChecked(unit == WeatherConstant.TEMP_UNIT_F);

        // Toggling saves the choice and redraws at once, without fetching again.
        scUnit.setOnCheckedChangeListener((compoundButton, ischeck) -> {
            unit = ischeck ? WeatherConstant.TEMP_UNIT_F : WeatherConstant.TEMP_UNIT_C;
            userdata.setWeatherUnit(ischeck ? WeatherConstant.TEMP_UNIT_F : WeatherConstant.TEMP_UNIT_C);
            updateui();
        });

        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new WeatherAdapter(this);
        list.setAdapter(adapter);
        updateui();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        Log.d("WeatherFragment", "onResume()");
        super.onResume();
        IntentFilter filter = new IntentFilter(WeatherConstant.ACTION_LOAD_WEATHER_FINISH);
        registerReceiver(receiver, filter);
        // Every resume starts a refresh, which reuses a location fix from the last five minutes.
        if (weather != null) {
            weather.refreshWeather();
        }
    }

    @Override
    public int getResourceId() {
        return R.layout.activity_weather;
    }
}
