package com.pelberen.band.profile;

import android.view.View;

import b.a.a_2;
import b.a.b_2;
import b.a.c_2;

import butterknife.Unbinder;

import com.pelberen.band.R;

/**
 * Only the config view is bound here, and its clicks go to OnClick.
 */
public class PickerActivity$$ViewBinder<T extends PickerActivity> implements c_2 {
  @Override
  public Unbinder bind(b_2 finder, Object target, Object source) {
    return new PickerActivity$$ViewBinder.PickerBinding<>((PickerActivity) target, finder, source);
  }

  public static class PickerBinding<T extends PickerActivity> implements Unbinder {
    protected T target;

    private View view2131230810;

    public PickerBinding(final T target, b_2 finder, Object source) {
      this.target = target;

      view2131230810 = finder.b(source, R.id.config, "method 'OnClick'");
      ((View)view2131230810).setOnClickListener(new a_2() {
        @Override
        public void a(View view) {
          target.OnClick(view);
        }
      });
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Throws on a second unbind, since target is nulled at the end.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      // Detaching the listener releases its hold on target.
      view2131230810.setOnClickListener(null);
      view2131230810 = null;

      this.target = null;
    }
  }
}
