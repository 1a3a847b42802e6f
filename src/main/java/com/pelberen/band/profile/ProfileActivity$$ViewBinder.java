/*
 * Connects ProfileActivity to its layout: four TextViews are looked up into the activity's height,
 * weight, gender and age fields, and four row views get click listeners that all call the one
 * OnClick, which tells them apart by view id. unbind clears the fields, detaches each listener and
 * drops the target.
 */
package com.pelberen.band.profile;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import butterknife.Unbinder;

import com.pelberen.band.R;

public class ProfileActivity$$ViewBinder<T extends ProfileActivity> implements ViewBinder {
  @Override
  public Unbinder bind(Finder finder, Object target, Object source) {
    return new ProfileActivity$$ViewBinder.ProfileBinding<>((ProfileActivity) target, finder, source);
  }

  public static class ProfileBinding<T extends ProfileActivity> implements Unbinder {
    protected T target;

    private View genderRow;

    private View weightRow;

    private View heightRow;

    private View ageRow;

    /**
     * Each lookup fails at once if its id is missing from the layout, so the activity's fields are
     * non-null after binding.
     */
    public ProfileBinding(final T target, Finder finder, Object source) {
      this.target = target;

      target.height = finder.findRequiredViewAsType(source, R.id.height, "field 'height'", TextView.class);
      target.weight = finder.findRequiredViewAsType(source, R.id.weight, "field 'weight'", TextView.class);
      target.gender = finder.findRequiredViewAsType(source, R.id.gender, "field 'gender'", TextView.class);
      target.age = finder.findRequiredViewAsType(source, R.id.age, "field 'age'", TextView.class);
      genderRow = finder.findRequiredView(source, R.id.layout_gender, "method 'OnClick'");
      // Each row gets its own debouncing listener, so a click right after another is ignored.
      genderRow.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.OnClick(view);
        }
      });
      weightRow = finder.findRequiredView(source, R.id.layout_weight, "method 'OnClick'");
      weightRow.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.OnClick(view);
        }
      });
      heightRow = finder.findRequiredView(source, R.id.layout_height, "method 'OnClick'");
      heightRow.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.OnClick(view);
        }
      });
      ageRow = finder.findRequiredView(source, R.id.layout_age, "method 'OnClick'");
      ageRow.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.OnClick(view);
        }
      });
    }

    @Override
    public void unbind() {
      T target = this.target;
      // target is nulled at the end, so unbind may run only once; a second call throws here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.height = null;
      target.weight = null;
      target.gender = null;
      target.age = null;

      // Listeners are removed before the row references are dropped, so the views no longer call
      // into the activity.
      genderRow.setOnClickListener(null);
      genderRow = null;
      weightRow.setOnClickListener(null);
      weightRow = null;
      heightRow.setOnClickListener(null);
      heightRow = null;
      ageRow.setOnClickListener(null);
      ageRow = null;

      this.target = null;
    }
  }
}
