package com.pelberen.band.setting;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import b.a.a_2;
import b.a.b_2;
import b.a.c_2;

import butterknife.Unbinder;

/**
 * Binds the enable switch and the three rows. bind only builds the unbinder, whose constructor
 * does the work.
 */
public class SedentaryActivity$$ViewBinder<T extends SedentaryActivity> implements c_2 {
    public SedentaryActivity$$ViewBinder() {
    }

    @Override
    public Unbinder bind(b_2 finder, Object target, Object source) {
        SedentaryActivity activity = (SedentaryActivity) target;
        return new SedentaryUnbinder<>(activity, finder, source);
    }

    public static class SedentaryUnbinder<T extends SedentaryActivity> implements Unbinder {
        /**
         * pickerContainer is not assigned here; init looks it up.
         */
        public SedentaryUnbinder(T target, b_2 finder, Object source) {
            target.enable = finder.c(source, 2131231119, "field 'enable'", SwitchCompat.class);
            target.tv_sedentary = finder.c(source, 2131231318, "field 'tv_sedentary'", TextView.class);
            target.tv_sedentary_end = finder.c(source, 2131231319, "field 'tv_sedentary_end'", TextView.class);
            target.tv_sedentary_start = finder.c(source, 2131231320, "field 'tv_sedentary_start'", TextView.class);
            // All three rows go to one OnClick, which switches on the view id. An id with no case
            // there does nothing.
            finder.b(source, 2131231098, "method 'OnClick'").setOnClickListener(new a_2() {
                @Override
                public void a(View view) {
                    target.OnClick(view);
                }
            });
            finder.b(source, 2131231097, "method 'OnClick'").setOnClickListener(new a_2() {
                @Override
                public void a(View view) {
                    target.OnClick(view);
                }
            });
            finder.b(source, 2131231100, "method 'OnClick'").setOnClickListener(new a_2() {
                @Override
                public void a(View view) {
                    target.OnClick(view);
                }
            });
        }
    }
}
