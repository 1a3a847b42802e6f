package com.pelberen.band.dial;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import b.a.a_2;
import b.a.b_2;
import b.a.c_2;

import butterknife.Unbinder;

import com.pelberen.band.R;

/**
 * Binds list and image. Both buttons share the single OnClick handler, which tells them apart by
 * view id.
 */
public class CustomFragment$$ViewBinder<T extends CustomFragment> implements c_2<T> {
  @Override public Unbinder bind(b_2 finder, T target, Object source) {
    return new CustomFragmentBinding<>(target, finder, source);
  }

  /**
   * Both listeners forward the clicked view unchanged, so OnClick can compare its id.
   */
  public static class CustomFragmentBinding<T extends CustomFragment> implements Unbinder {
    public CustomFragmentBinding(final T target, b_2 finder, Object source) {
      target.list = finder.c(source, R.id.list, "field 'list'", RecyclerView.class);
      target.image = finder.c(source, R.id.image, "field 'image'", ImageView.class);
      finder.b(source, R.id.check, "method 'OnClick'").setOnClickListener(
        new a_2() {
          public void a(View view) {
            target.OnClick(view);
          }
        });
      finder.b(source, R.id.album, "method 'OnClick'").setOnClickListener(
        new a_2() {
          public void a(View view) {
            target.OnClick(view);
          }
        });
    }
  }
}
