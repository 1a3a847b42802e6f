/*
 * Connects the home screen's four cards to HomeFragment.OnClick. bind casts the target and hands
 * it, with the finder and view source, to ClickBinder. The ClickBinder constructor looks up each
 * card by id and installs a debouncing click listener that forwards the tapped view. A card
 * missing from the layout makes findRequiredView fail, and the text "method 'OnClick'" names the
 * binding in that failure.
 */
package com.pelberen.band.main;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import butterknife.Unbinder;

import com.pelberen.band.R;

public class HomeFragment$$ViewBinder<T extends HomeFragment> implements ViewBinder {
    @Override
    public Unbinder bind(Finder finder, Object target, Object source) {
        // The generic T is not used here; any target that is not a HomeFragment fails this cast.
        return new ClickBinder<>((HomeFragment)target, finder, source);
    }

    public static class ClickBinder<T extends HomeFragment> implements Unbinder {
        public ClickBinder(final T target, Finder finder, Object source) {
            finder.findRequiredView(source, R.id.card_bmp, "method 'OnClick'").setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.OnClick(view);
                }
            });
            finder.findRequiredView(source, R.id.card_13, "method 'OnClick'").setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.OnClick(view);
                }
            });
            finder.findRequiredView(source, R.id.card_sleep, "method 'OnClick'").setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.OnClick(view);
                }
            });
            finder.findRequiredView(source, R.id.card_step, "method 'OnClick'").setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.OnClick(view);
                }
            });
        }

        /**
         * Does nothing, so the four listeners stay on their views after unbinding.
         */
        @Override
        public void unbind() {
        }
    }
}
