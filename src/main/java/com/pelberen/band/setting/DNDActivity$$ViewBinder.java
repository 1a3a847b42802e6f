/*
 * Binds DNDActivity's views for ButterKnife. bind only casts the target and hands over the finder
 * and source; the nested unbinder's constructor does all the work. It fills four view fields and
 * routes clicks on the start and end rows to the activity's OnClick. Every lookup is required, so
 * the layout must contain each id used here.
 */
package com.pelberen.band.setting;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import butterknife.Unbinder;

import com.pelberen.band.R;

public class DNDActivity$$ViewBinder<T extends DNDActivity> implements ViewBinder {
    public DNDActivity$$ViewBinder() {
    }

    @Override
    public Unbinder bind(Finder finder, Object target, Object source) {
        DNDActivity activity = (DNDActivity) target;
        return new DNDUnbinder<>(activity, finder, source);
    }

    public static class DNDUnbinder<T extends DNDActivity> implements Unbinder {
        public DNDUnbinder(T target, Finder finder, Object source) {
            // Each required lookup fails if the id is absent or the view is not of the given
            // class; the quoted text only names the member in that failure message.
            target.end = finder.findRequiredViewAsType(source, R.id.tv_dnd_end, "field 'end'", TextView.class);
            target.start = finder.findRequiredViewAsType(source, R.id.tv_dnd_start, "field 'start'", TextView.class);
            target.dnd = finder.findRequiredViewAsType(source, R.id.sc_dnd, "field 'dnd'", SwitchCompat.class);
            target.rootview = finder.findRequiredViewAsType(source, R.id.rootview, "field 'rootview'", ConstraintLayout.class);
            // Both rows share one handler, which tells them apart by view id; the debouncing
            // listener ignores rapid repeat clicks.
            finder.findRequiredView(source, R.id.dnd_end, "method 'OnClick'").setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.OnClick(view);
                }
            });
            finder.findRequiredView(source, R.id.dnd_start, "method 'OnClick'").setOnClickListener(new DebouncingOnClickListener() {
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
