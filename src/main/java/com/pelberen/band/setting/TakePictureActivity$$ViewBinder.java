/*
 * Binds the views of TakePictureActivity's layout to its fields and click handler in the Butter
 * Knife style. bind casts the target and passes it to TakePictureUnbinder, whose constructor does
 * all the work. Each view is looked up in source by id, four of them are stored in the activity's
 * fields, and five get a listener that forwards the click to the activity's single onClick, which
 * tells them apart by view id. unbind leaves the fields as they are.
 */
package com.pelberen.band.setting;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import butterknife.Unbinder;

import com.pelberen.band.R;

public class TakePictureActivity$$ViewBinder<T extends TakePictureActivity> implements ViewBinder {
    @Override
    public Unbinder bind(Finder finder, Object target, Object source) {
        // The cast throws ClassCastException if target is not a TakePictureActivity; source is
        // passed on unchanged for the finder to search.
        TakePictureActivity activity = (TakePictureActivity) target;
        return new TakePictureUnbinder<>(activity, finder, source);
    }

    public static class TakePictureUnbinder<T extends TakePictureActivity> implements Unbinder {

        public TakePictureUnbinder(final T target, Finder finder, Object source) {
            target.preview = finder.findRequiredViewAsType(source, R.id.preview, "field 'preview'", FrameLayout.class);
            // iv_photo only gets a listener and is not stored in a field; the quoted text names
            // the view in the error findRequiredView raises when the id is absent.
            View view = finder.findRequiredView(source, R.id.iv_photo, "field 'iv_photo' and method 'onClick'");
            // The debouncing listener drops a rapid repeat click, so one quick tap yields one
            // onClick.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClick(v);
                }
            });

            view = finder.findRequiredView(source, R.id.tv_light, "field 'tv_light' and method 'onClick'");
            target.tv_light = (TextView) view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClick(v);
                }
            });

            view = finder.findRequiredView(source, R.id.iv_scene, "field 'iv_scene' and method 'onClick'");
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClick(v);
                }
            });

            view = finder.findRequiredView(source, R.id.tv_cancel, "field 'tv_cancel' and method 'onClick'");
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClick(v);
                }
            });

            view = finder.findRequiredView(source, R.id.iv_take, "field 'iv_take' and method 'onClick'");
            target.iv_take = (ImageView) view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClick(v);
                }
            });

            // tvDelay has no listener; it only shows the countdown that the activity sets.
            target.tvDelay = finder.findRequiredViewAsType(source, R.id.tvDelay, "field 'tvDelay'", TextView.class);

        }

        @Override
        public void unbind() {
            // nothing to release
        }

    }
}
