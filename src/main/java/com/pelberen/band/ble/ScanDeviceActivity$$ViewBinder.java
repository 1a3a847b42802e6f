/*
 * Wires a ScanDeviceActivity to its layout. bind casts the target and builds an unbinder whose
 * constructor looks up three required views by id and stores them in the activity's public fields.
 * It also attaches a debounced click listener that forwards to the activity's OnClick. The views
 * must already be present in source when bind runs.
 */
package com.pelberen.band.ble;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class ScanDeviceActivity$$ViewBinder<T extends ScanDeviceActivity> implements ViewBinder {
  @Override
  public Unbinder bind(Finder finder, Object target, Object source) {
    ScanDeviceActivity activity = (ScanDeviceActivity) target;
    return new ScanDeviceViewUnbinder<>(activity, finder, source);
  }

  public static class ScanDeviceViewUnbinder<T extends ScanDeviceActivity> implements Unbinder {
    public ScanDeviceViewUnbinder(T target, Finder finder, Object source) {
      // Assigns straight into the activity's fields, so those fields have to stay non-private for
      // this binder to compile.
      target.recyclerView = finder.findRequiredViewAsType(source, 2131231111, "field 'recyclerView'", RecyclerView.class);
      target.refresh = finder.findRequiredViewAsType(source, 2131231065, "field 'refresh'", SwipeRefreshLayout.class);
      target.tvPull = finder.findRequiredViewAsType(source, 2131231311, "field 'tvPull'", TextView.class);
      // DebouncingOnClickListener ignores a click that follows the previous one too closely and
      // calls doClick for the others.
      finder.findRequiredView(source, 2131230945, "method 'OnClick'").setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.OnClick(view);
        }
      });
    }

    /**
     * Nothing is released here; the activity keeps its view references after unbind.
     */
    @Override
    public void unbind() {
    }
  }
}
