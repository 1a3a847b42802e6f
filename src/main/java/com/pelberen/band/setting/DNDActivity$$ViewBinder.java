package com.pelberen.band.setting;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import b.a.a_2;
import b.a.b_2;
import b.a.c_2;

import butterknife.Unbinder;

/**
 * Binds DNDActivity's views and click handlers. bind only builds the unbinder, whose constructor
 * does the work.
 */
public class DNDActivity$$ViewBinder<T extends DNDActivity> implements c_2 {
    public DNDActivity$$ViewBinder() {
    }

    @Override
    public Unbinder bind(b_2 finder, Object target, Object source) {
        DNDActivity activity = (DNDActivity) target;
        return new DNDUnbinder<>(activity, finder, source);
    }

    public static class DNDUnbinder<T extends DNDActivity> implements Unbinder {
        public DNDUnbinder(T target, b_2 finder, Object source) {
            // Fields are assigned here before any click can reach OnClick, which writes to start
            // and end.
            target.end = finder.c(source, 2131231267, "field 'end'", TextView.class);
            target.start = finder.c(source, 2131231268, "field 'start'", TextView.class);
            target.dnd = finder.c(source, 2131231121, "field 'dnd'", SwitchCompat.class);
            target.rootview = finder.c(source, 2131231106, "field 'rootview'", ConstraintLayout.class);
            // Both rows go to the same OnClick, which tells them apart by view id.
            finder.b(source, 2131231081, "method 'OnClick'").setOnClickListener(new a_2() {
                @Override
                public void a(View view) {
                    target.OnClick(view);
                }
            });
            finder.b(source, 2131231082, "method 'OnClick'").setOnClickListener(new a_2() {
                @Override
                public void a(View view) {
                    target.OnClick(view);
                }
            });
        }
    }
}
