/*
 * Binds ContactsActivity's list, title and add icon by id, and routes clicks on the back and add
 * icons to its OnClick. All the work happens in the Unbinder's constructor during bind. unbind
 * releases nothing, so the listeners and fields stay in place.
 */
package com.pelberen.band.setting.contacts;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pelberen.band.R;

public class ContactsActivity$$ViewBinder<T extends ContactsActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        return new ContactsActivityUnbinder<>(target, finder, source);
    }

    public static class ContactsActivityUnbinder<T extends ContactsActivity> implements Unbinder {
        public ContactsActivityUnbinder(T target, Finder finder, Object source) {
            target.rvList = finder.findRequiredViewAsType(source, R.id.rvList, "field 'rvList'", RecyclerView.class);
            View view;
            // ivLeft is looked up only to attach the click handler; no field keeps it.
            view = finder.findRequiredView(source, R.id.ivLeft, "field 'ivLeft' and method 'OnClick'");
            // DebouncingOnClickListener drops repeat clicks that come in quick succession, so a
            // double tap runs OnClick once.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.OnClick(v);
                }
            });
            view = finder.findRequiredView(source, R.id.ivAddContact, "field 'ivAddContact' and method 'OnClick'");
            // The same view is stored in the field and given the click handler, so the add icon
            // needs only one lookup.
            target.ivAddContact = (ImageView) view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.OnClick(v);
                }
            });
            target.tvTitle = finder.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        }

        @Override
        public void unbind() {
            // Nothing to release.
        }
    }
}
