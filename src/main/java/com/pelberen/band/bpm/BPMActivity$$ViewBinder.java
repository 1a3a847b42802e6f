/*
 * Fills BPMActivity's seven view fields from source and attaches a debounced listener to each of
 * the two test buttons. Both listeners call the same OnClick, which tells the buttons apart by
 * view id. Each lookup's class argument has to match both the field's declared type and the view's
 * type in the layout.
 */
package com.pelberen.band.bpm;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pelberen.band.R;

/**
 * Binds BPMActivity's views by resource id; the ids must match the inflated layout.
 */
public class BPMActivity$$ViewBinder<T extends BPMActivity> implements ViewBinder {
  @Override
  public Unbinder bind(Finder finder, Object target, Object source) {
    return new BPMViewUnbinder<>((BPMActivity) target, finder, source);
  }

  public static class BPMViewUnbinder<T extends BPMActivity> implements Unbinder {
    public BPMViewUnbinder(T target, Finder finder, Object source) {
      // The description string is the text Butterknife puts in its error when a required view is
      // missing or has the wrong type.
      target.recyclerView = finder.findRequiredViewAsType(source, R.id.rv_bpm, "field 'recyclerView'", RecyclerView.class);
      // The layout has to place a BPMCanvasView at this id, because the lookup casts to that
      // class.
      target.canvas = finder.findRequiredViewAsType(source, R.id.canvas, "field 'canvas'", BPMCanvasView.class);
      target.tv_bpm = finder.findRequiredViewAsType(source, R.id.tv_bpm, "field 'tv_bpm'", TextView.class);
      target.tv_spo2 = finder.findRequiredViewAsType(source, R.id.tv_spo2, "field 'tv_spo2'", TextView.class);
      target.tv_bp = finder.findRequiredViewAsType(source, R.id.tv_bp, "field 'tv_bp'", TextView.class);
      target.iv_heart = finder.findRequiredViewAsType(source, R.id.iv_heart, "field 'iv_heart'", ImageView.class);
      target.bp_icon = finder.findRequiredViewAsType(source, R.id.bp_icon, "field 'bp_icon'", TextView.class);
      // Each button gets its own listener instance, but both reach the single OnClick handler.
      finder.findRequiredView(source, R.id.btn_heart, "method 'OnClick'").setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.OnClick(view);
        }
      });
      finder.findRequiredView(source, R.id.btn_bp, "method 'OnClick'").setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.OnClick(view);
        }
      });
    }

    /**
     * Nothing is released on unbind; the activity keeps its view references.
     */
    @Override
    public void unbind() {
    }
  }
}
