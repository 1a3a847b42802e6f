/*
 * Binds DialActivity's views: the pager field; the online and custom tabs, which are stored as
 * fields and are also clickable; and a back button that is only clickable. Every click goes to the
 * activity's OnClick, which switches on the view id.
 */
package com.pelberen.band.dial;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import butterknife.Unbinder;

import com.pelberen.band.R;

public class DialActivity$$ViewBinder<T extends DialActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new DialActivityBinding<>(target, finder, source);
  }

  public static class DialActivityBinding<T extends DialActivity> implements Unbinder {
    public DialActivityBinding(final T target, Finder finder, Object source) {
      target.pager = finder.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
      View view;
      // One lookup serves both the field and the listener, so the description names both in any
      // missing-view error.
      view = finder.findRequiredView(source, R.id.online, "field 'online' and method 'OnClick'");
      target.online = (TextView) view;
      // DebouncingOnClickListener drops a second click that arrives before the first one has been
      // handled.
      view.setOnClickListener(
        new DebouncingOnClickListener() {
          public void doClick(View view) {
            target.OnClick(view);
          }
        });
      view = finder.findRequiredView(source, R.id.custom, "field 'custom' and method 'OnClick'");
      target.custom = (TextView) view;
      view.setOnClickListener(
        new DebouncingOnClickListener() {
          public void doClick(View view) {
            target.OnClick(view);
          }
        });
      finder.findRequiredView(source, R.id.back, "method 'OnClick'").setOnClickListener(
        new DebouncingOnClickListener() {
          public void doClick(View view) {
            target.OnClick(view);
          }
        });
    }

    /**
     * Empty, so fields and listeners remain in place after unbinding.
     */
    @Override public void unbind() {
    }
  }
}
