/*
 * Binds OnlineFragment's list and image fields by id and sends clicks on the check button to the
 * fragment's OnClick; this binder has no album button.
 */
package com.pelberen.band.dial;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import butterknife.Unbinder;

import com.pelberen.band.R;

public class OnlineFragment$$ViewBinder<T extends OnlineFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new OnlineFragmentBinding<>(target, finder, source);
  }

  public static class OnlineFragmentBinding<T extends OnlineFragment> implements Unbinder {
    public OnlineFragmentBinding(final T target, Finder finder, Object source) {
      // Both lookups fail with the quoted description if the id is missing or the view has another
      // type.
      target.list = finder.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
      target.image = finder.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
      finder.findRequiredView(source, R.id.check, "method 'OnClick'").setOnClickListener(
        new DebouncingOnClickListener() {
          public void doClick(View view) {
            target.OnClick(view);
          }
        });
    }

    /**
     * Leaves the fields and the listener in place.
     */
    @Override public void unbind() {
    }
  }
}
