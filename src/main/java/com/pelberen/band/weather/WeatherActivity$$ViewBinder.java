/*
 * Binds WeatherActivity's public view fields to the views in its layout and clears them again, in
 * the form of ButterKnife's generated binders. bind creates an InnerUnbinder, whose constructor
 * looks up each view by id and expected type and assigns it to the matching field. unbind sets
 * those same fields back to null and releases the target. The unbinder keeps the activity
 * referenced until unbind is called, and it may be called only once.
 */
package com.pelberen.band.weather;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pelberen.band.R;

public class WeatherActivity$$ViewBinder<T extends WeatherActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new InnerUnbinder(target, finder, source);
    }

    public static class InnerUnbinder<T extends WeatherActivity> implements Unbinder {
        public T target;

        public InnerUnbinder(T target, Finder finder, Object source) {
            this.target = target;
            // Each lookup is required: a missing id or a view of another type fails here with the
            // quoted field name in the error, instead of leaving a null field.
            target.title = finder.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
            target.tvCity = finder.findRequiredViewAsType(source, R.id.tv_city, "field 'tvCity'", TextView.class);
            target.tvTemperature = finder.findRequiredViewAsType(source, R.id.tv_temperature, "field 'tvTemperature'", TextView.class);
            target.tvHumitidy = finder.findRequiredViewAsType(source, R.id.tv_humitidy, "field 'tvHumitidy'", TextView.class);
            target.weather_icon = finder.findRequiredViewAsType(source, R.id.weather_icon, "field 'weather_icon'", ImageView.class);
            target.scUnit = finder.findRequiredViewAsType(source, R.id.sc_unit, "field 'scUnit'", SwitchCompat.class);
            target.tvTemp = finder.findRequiredViewAsType(source, R.id.tv_temp, "field 'tvTemp'", TextView.class);
            target.list = finder.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
        }

        public void unbind() {
            // Clearing the target after the fields makes a second unbind reach the
            // IllegalStateException below.
            WeatherActivity weatherActivity = this.target;
            if (weatherActivity != null) {
                weatherActivity.title = null;
                weatherActivity.tvCity = null;
                weatherActivity.tvTemperature = null;
                weatherActivity.tvHumitidy = null;
                weatherActivity.weather_icon = null;
                weatherActivity.scUnit = null;
                weatherActivity.tvTemp = null;
                weatherActivity.list = null;
                this.target = null;
                return;
            }
            throw new IllegalStateException("Bindings already cleared.");
        }
    }
}
