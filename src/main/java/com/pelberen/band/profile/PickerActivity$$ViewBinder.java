/*
 * Binds PickerActivity's config view: clicks pass through a debouncing listener to OnClick, and
 * unbind clears that listener and both references.
 */
package com.pelberen.band.profile;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import butterknife.Unbinder;

import com.pelberen.band.R;

public class PickerActivity$$ViewBinder<T extends PickerActivity> implements ViewBinder {
  @Override
  public Unbinder bind(Finder finder, Object target, Object source) {
    return new PickerActivity$$ViewBinder.PickerBinding<>((PickerActivity) target, finder, source);
  }

  public static class PickerBinding<T extends PickerActivity> implements Unbinder {
    protected T target;

    private View configView;

    public PickerBinding(final T target, Finder finder, Object source) {
      this.target = target;

      // Fails at bind time if the layout has no config view; PickerActivity has no bound fields,
      // so this view is the only thing wired.
      configView = finder.findRequiredView(source, R.id.config, "method 'OnClick'");
      configView.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.OnClick(view);
        }
      });
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind throws, since target is already null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      configView.setOnClickListener(null);
      configView = null;

      this.target = null;
    }
  }
}
