/*
 * Lists the days after today from the forecast maps, one row each with the date, the low~high
 * range and an icon. Values are parsed as Fahrenheit and converted through Weather.tempFromUnit
 * when unit is "C". WeatherActivity sets unit and supplies the list through setData.
 */
package com.pelberen.band.weather;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelberen.band.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class WeatherAdapter extends RecyclerView.Adapter {
    public ArrayList<HashMap<String, String>> data;
    public Context mContext;
    public String unit = "F";

    public WeatherAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getItemCount() {
        // Index 0 is today, which the activity shows in its header, so the count is one less than
        // the list size.
        return data == null ? 0 : data.size() - 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TextView day = viewHolder.itemView.findViewById(R.id.day);
        TextView temp = viewHolder.itemView.findViewById(R.id.temp);
        ImageView icon = viewHolder.itemView.findViewById(R.id.weather_icon);
        // Row position p shows list entry p+1, skipping today.
        HashMap<String, String> map = data.get(position + 1);
        short low = Weather.tempForInt(map.get(WeatherConstant.LOW_TEMP));
        short high = Weather.tempForInt(map.get(WeatherConstant.HIG_TEMP));

        // Integer division by 1.8 truncates. For example, 50 becomes 10 and 59 becomes 15. A value
        // with no reading stays Short.MAX_VALUE and shows as "--".
        if (unit.equals("C")) {//华氏转摄氏
            low = Weather.getInstance().tempFromUnit(low, WeatherConstant.TEMP_UNIT_C);
            high = Weather.getInstance().tempFromUnit(high, WeatherConstant.TEMP_UNIT_C);
        }
        day.setText(WeatherType.chinesMonth(map.get(WeatherConstant.DATE)));
        temp.setText(String.format(Locale.CHINA, "%s~%s°%s", low == Short.MAX_VALUE ? "--" : low, high == Short.MAX_VALUE ? "--" : high, unit));
        icon.setImageResource(WeatherType.getWeatherIcon(map.get(WeatherConstant.WEATHER)));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // With a null parent, the layout_* attributes on the row's root are not applied.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_weather, null);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Stores the given list itself rather than a copy, and redraws every row.
     */
    public void setData(ArrayList<HashMap<String, String>> data) {
        this.data = data;
        notifyDataSetChanged();
    }
}
