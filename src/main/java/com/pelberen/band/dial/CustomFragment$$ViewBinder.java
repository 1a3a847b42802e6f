/*
 * Binds CustomFragment's views: the list and image fields are looked up by id and cast, and the
 * check and album buttons both send their clicks to the fragment's single OnClick, which tells
 * them apart by view id.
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

public class CustomFragment$$ViewBinder<T extends CustomFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new CustomFragmentBinding<>(target, finder, source);
  }

  public static class CustomFragmentBinding<T extends CustomFragment> implements Unbinder {
    public CustomFragmentBinding(final T target, Finder finder, Object source) {
      // findRequiredViewAsType fails with the quoted description if the id is absent or the view
      // has another type.
      target.list = finder.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
      target.image = finder.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
      finder.findRequiredView(source, R.id.check, "method 'OnClick'").setOnClickListener(
        new DebouncingOnClickListener() {
          public void doClick(View view) {
            target.OnClick(view);
          }
        });
      finder.findRequiredView(source, R.id.album, "method 'OnClick'").setOnClickListener(
        new DebouncingOnClickListener() {
          public void doClick(View view) {
            target.OnClick(view);
          }
        });
    }

    /**
     * Nothing is released here; the bound fields and listeners stay set.
     */
    @Override public void unbind() {
    }
  }
}
