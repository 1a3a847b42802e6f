package com.pelberen.band.main;

import android.view.View;

import b.a.a_2;
import b.a.b_2;
import b.a.c_2;

import butterknife.Unbinder;

/**
 * Wires the four home cards. Each listener forwards to HomeFragment.OnClick, which chooses the
 * screen by view id.
 */
public class HomeFragment$$ViewBinder<T extends HomeFragment> implements c_2 {
    @Override
    public Unbinder bind(b_2 finder, Object target, Object source) {
        return new ClickBinder<>((HomeFragment)target, finder, source);
    }

    public static class ClickBinder<T extends HomeFragment> implements Unbinder {
        public ClickBinder(final T target, b_2 finder, Object source) {
            // These ids must match those in HomeFragment's @OnClick. An unlisted id falls into its
            // step-history branch.
            finder.b(source, 2131230851, "method 'OnClick'").setOnClickListener(new a_2() {
                @Override
                public void a(View view) {
                    target.OnClick(view);
                }
            });
            finder.b(source, 2131230850, "method 'OnClick'").setOnClickListener(new a_2() {
                @Override
                public void a(View view) {
                    target.OnClick(view);
                }
            });
            finder.b(source, 2131230852, "method 'OnClick'").setOnClickListener(new a_2() {
                @Override
                public void a(View view) {
                    target.OnClick(view);
                }
            });
            finder.b(source, 2131230950, "method 'OnClick'").setOnClickListener(new a_2() {
                @Override
                public void a(View view) {
                    target.OnClick(view);
                }
            });
        }
    }
}
