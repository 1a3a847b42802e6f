/*
 * Binds AlarmActivity's recycler list and root layout by id when bind runs, through the Unbinder
 * it returns. The lookups happen in the Unbinder's constructor, so both fields are set before bind
 * returns. unbind changes nothing, so the fields keep their views.
 */
package com.pelberen.band.setting.alarm;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pelberen.band.R;

public class AlarmActivity$$ViewBinder<T extends AlarmActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        return new AlarmActivityUnbinder<>(target, finder, source);
    }

    public static class AlarmActivityUnbinder<T extends AlarmActivity> implements Unbinder {
        public AlarmActivityUnbinder(T target, Finder finder, Object source) {
            // findRequiredViewAsType fails, naming the quoted field, if the id is missing or the
            // view has another type.
            target.recyclerView = finder.findRequiredViewAsType(source, R.id.rv_alarm, "field 'recyclerView'", RecyclerView.class);
            target.root_view = finder.findRequiredViewAsType(source, R.id.rootview, "field 'root_view'", ConstraintLayout.class);
        }

        @Override
        public void unbind() {
            // Nothing to release.
        }
    }
}
