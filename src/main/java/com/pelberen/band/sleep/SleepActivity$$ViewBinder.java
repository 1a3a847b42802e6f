/*
 * Wires a SleepActivity's seven view fields to views found by resource id when bind runs. All the
 * lookups happen in the InnerUnbinder constructor, so the fields are set before bind returns.
 * unbind is empty, so the fields keep their views after unbinding.
 */
package com.pelberen.band.sleep;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pelberen.band.R;

public class SleepActivity$$ViewBinder<T extends SleepActivity> implements ViewBinder<T> {

    public static class InnerUnbinder<T extends SleepActivity> implements Unbinder {
        public InnerUnbinder(T target, Finder finder, Object source) {
            // Butterknife's required lookup fails with an exception if the id is missing from the
            // layout or the view is not of the given class. The quoted field name is used in that
            // error message.
            target.datelist = finder.findRequiredViewAsType(source, R.id.datelist, "field 'datelist'", RecyclerView.class);
            target.sleepView = finder.findRequiredViewAsType(source, R.id.sleepView, "field 'sleepView'", SleepView.class);
            target.sleepMinuteView = finder.findRequiredViewAsType(source, R.id.sleepMinuteView, "field 'sleepMinuteView'", SleepMinuteView.class);
            target.tv_sleep_minute = finder.findRequiredViewAsType(source, R.id.tv_sleep_minute, "field 'tv_sleep_minute'", TextView.class);
            target.tv_deep_minute = finder.findRequiredViewAsType(source, R.id.tv_deep_minute, "field 'tv_deep_minute'", TextView.class);
            target.tv_light_minute = finder.findRequiredViewAsType(source, R.id.tv_light_minute, "field 'tv_light_minute'", TextView.class);
            target.tv_awake_minute = finder.findRequiredViewAsType(source, R.id.tv_awake_minute, "field 'tv_awake_minute'", TextView.class);
        }

        @Override
        public void unbind() {
        }
    }

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // The returned unbinder has already done every assignment in its constructor.
        return new InnerUnbinder<>(target, finder, source);
    }
}
