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
 * Binds list and image. Only the check button gets a click handler, routed to OnClick.
 */
public class OnlineFragment$$ViewBinder<T extends OnlineFragment> implements c_2<T> {
  @Override public Unbinder bind(b_2 finder, T target, Object source) {
    return new OnlineFragmentBinding<>(target, finder, source);
  }

  public static class OnlineFragmentBinding<T extends OnlineFragment> implements Unbinder {
    public OnlineFragmentBinding(final T target, b_2 finder, Object source) {
      target.list = finder.c(source, R.id.list, "field 'list'", RecyclerView.class);
      target.image = finder.c(source, R.id.image, "field 'image'", ImageView.class);
      finder.b(source, R.id.check, "method 'OnClick'").setOnClickListener(
        new a_2() {
          public void a(View view) {
            target.OnClick(view);
          }
        });
    }
  }
}
