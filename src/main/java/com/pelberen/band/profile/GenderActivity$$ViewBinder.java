/*
 * Connects GenderActivity to its layout: the binding fills the male and female fields and sends
 * commit clicks to OnClick, and unbind undoes each step so the activity holds no views afterward.
 */
package com.pelberen.band.profile;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import butterknife.Unbinder;

import com.pelberen.band.R;

public class GenderActivity$$ViewBinder<T extends GenderActivity> implements ViewBinder {
  @Override
  public Unbinder bind(Finder finder, Object target, Object source) {
    return new GenderActivity$$ViewBinder.GenderBinding<>((GenderActivity) target, finder, source);
  }

  public static class GenderBinding<T extends GenderActivity> implements Unbinder {
    protected T target;

    private View commitView;

    /**
     * Required lookups fail at bind time if an id is missing from the layout; the debouncing
     * listener ignores a click that follows another too closely.
     */
    public GenderBinding(final T target, Finder finder, Object source) {
      this.target = target;

      target.male = finder.findRequiredViewAsType(source, R.id.male, "field 'male'", TextView.class);
      target.female = finder.findRequiredViewAsType(source, R.id.female, "field 'female'", TextView.class);
      commitView = finder.findRequiredView(source, R.id.commit, "method 'OnClick'");
      commitView.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.OnClick(view);
        }
      });
    }

    @Override
    public void unbind() {
      T target = this.target;
      // target is nulled last, so a second unbind call lands here and throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.male = null;
      target.female = null;

      commitView.setOnClickListener(null);
      commitView = null;

      this.target = null;
    }
  }
}
