/*
 * Binds SedentaryActivity's views for ButterKnife. The nested unbinder's constructor fills the
 * switch and three text fields, and routes clicks on the interval, start and end rows to the
 * activity's single OnClick. bind only casts the target and hands over the finder and source.
 */
package com.pelberen.band.setting;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import butterknife.Unbinder;

import com.pelberen.band.R;

public class SedentaryActivity$$ViewBinder<T extends SedentaryActivity> implements ViewBinder {
    public SedentaryActivity$$ViewBinder() {
    }

    @Override
    public Unbinder bind(Finder finder, Object target, Object source) {
        SedentaryActivity activity = (SedentaryActivity) target;
        return new SedentaryUnbinder<>(activity, finder, source);
    }

    public static class SedentaryUnbinder<T extends SedentaryActivity> implements Unbinder {
        public SedentaryUnbinder(T target, Finder finder, Object source) {
            // Required lookups fail when an id is missing or the view has another class;
            // pickerContainer is not bound here, because the activity looks it up itself in init.
            target.enable = finder.findRequiredViewAsType(source, R.id.sc_sedentary, "field 'enable'", SwitchCompat.class);
            target.tv_sedentary = finder.findRequiredViewAsType(source, R.id.tv_sedentary, "field 'tv_sedentary'", TextView.class);
            target.tv_sedentary_end = finder.findRequiredViewAsType(source, R.id.tv_sedentary_end, "field 'tv_sedentary_end'", TextView.class);
            target.tv_sedentary_start = finder.findRequiredViewAsType(source, R.id.tv_sedentary_start, "field 'tv_sedentary_start'", TextView.class);
            // All three rows share one handler that switches on the view id; the debouncing
            // listener ignores rapid repeat clicks.
            finder.findRequiredView(source, R.id.sedentary_interval, "method 'OnClick'").setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.OnClick(view);
                }
            });
            finder.findRequiredView(source, R.id.sedentary_end, "method 'OnClick'").setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.OnClick(view);
                }
            });
            finder.findRequiredView(source, R.id.sedentary_start, "method 'OnClick'").setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.OnClick(view);
                }
            });
        }

        @Override
        public void unbind() {
        }
    }
}
