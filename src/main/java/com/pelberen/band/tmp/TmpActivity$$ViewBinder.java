/*
 * Binds TmpActivity's six view fields by resource id and routes clicks on the test and config
 * buttons to target.OnClick. All of this runs in InnerUnbinder's constructor, called from bind.
 * unbind is empty, so the fields and click listeners stay in place after unbinding.
 */
package com.pelberen.band.tmp;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pelberen.band.R;

public class TmpActivity$$ViewBinder<T extends TmpActivity> implements ViewBinder<T> {

    public static class InnerUnbinder<T extends TmpActivity> implements Unbinder {
        /**
         * target is final because the anonymous listeners below capture it.
         */
        public InnerUnbinder(final T target, Finder finder, Object source) {
            target.recyclerView = finder.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
            target.canvas = finder.findRequiredViewAsType(source, R.id.canvas, "field 'canvas'", TmpCanvasView.class);
            target.tv_tmp = finder.findRequiredViewAsType(source, R.id.tv_tmp, "field 'tv_tmp'", TextView.class);
            target.tv_tmp_c = finder.findRequiredViewAsType(source, R.id.tv_tmp_c, "field 'tv_tmp_c'", TextView.class);
            target.tv_tmp_f = finder.findRequiredViewAsType(source, R.id.tv_tmp_f, "field 'tv_tmp_f'", TextView.class);
            target.iv_heart = finder.findRequiredViewAsType(source, R.id.iv_heart, "field 'iv_heart'", ImageView.class);
            // The quoted method name appears in the error raised if the button id is missing from
            // the layout.
            View view = finder.findRequiredView(source, R.id.btn_test, "method 'OnClick'");
            // Butterknife's debouncing listener ignores further clicks until it re-enables itself
            // on the main thread, so a quick double tap reaches OnClick once.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.OnClick(v);
                }
            });
            // Both buttons share one handler, and OnClick tells them apart by view id.
            view = finder.findRequiredView(source, R.id.btn_config, "method 'OnClick'");
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.OnClick(v);
                }
            });
        }

        @Override
        public void unbind() {
        }
    }

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new InnerUnbinder<>(target, finder, source);
    }
}
