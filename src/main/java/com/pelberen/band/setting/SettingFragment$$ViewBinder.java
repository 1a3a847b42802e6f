/*
 * Connects SettingFragment's layout views to the fragment. bind casts the target and passes it,
 * together with the Finder and source, to SettingFragmentBinder, whose constructor does all the
 * work. The constructor looks up five TextViews and the music RelativeLayout by resource id and
 * stores them in the fragment's public fields. It then attaches one click listener to each of
 * nineteen tappable rows. Every listener forwards the clicked View to the fragment's single
 * OnClick method, which tells rows apart by id, so the fields and click handling are usable only
 * after bind has run.
 */
package com.pelberen.band.setting;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pelberen.band.R;

/**
 * T is bounded by SettingFragment, but bind receives plain Objects, so the type is checked only by
 * the cast inside bind.
 */
public class SettingFragment$$ViewBinder<T extends SettingFragment> implements ViewBinder {

    @Override
    public Unbinder bind(Finder finder, Object target, Object source) {
        // A target of any other type fails here with a ClassCastException before any view is
        // looked up.
        SettingFragment fragment = (SettingFragment) target;
        // All lookups happen in the constructor, so the returned Unbinder already has every field
        // and listener in place.
        return new SettingFragmentBinder<>(fragment, finder, source);
    }

    /**
     * Holds no state of its own; its constructor performs the binding and the class satisfies the
     * Unbinder contract.
     */
    public static class SettingFragmentBinder<T extends SettingFragment> implements Unbinder {

        public SettingFragmentBinder(T target, Finder finder, Object source) {
            // findRequiredViewAsType throws, naming the field from the quoted description, if the
            // id is absent from source or the view is not a TextView, so a layout missing any of
            // these five ids cannot be bound at all.
            target.target_steps = finder.findRequiredViewAsType(source, R.id.target_steps, "field 'target_steps'", TextView.class);
            target.tv_conn_state = finder.findRequiredViewAsType(source, R.id.tv_conn_state, "field 'tv_conn_state'", TextView.class);
            target.tv_device_version = finder.findRequiredViewAsType(source, R.id.tv_device_version, "field 'tv_device_version'", TextView.class);
            target.tv_battery = finder.findRequiredViewAsType(source, R.id.tv_battery, "field 'tv_battery'", TextView.class);
            target.tv_name = finder.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);

            // The music row is needed both as a field and as a click source, so it is fetched once
            // as a plain View and then cast; a view that is not a RelativeLayout throws
            // ClassCastException on the next line.
            View rlMusic = finder.findRequiredView(source, R.id.rlMusic, "field 'rlMusic' and method 'OnClick'");
            target.rlMusic = (RelativeLayout) rlMusic;
            // DebouncingOnClickListener ignores further clicks until it re-enables itself, so a
            // fast double tap reaches OnClick once; doClick passes the original View so the
            // fragment can switch on its id.
            rlMusic.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.OnClick(v);
                }
            });
            // The remaining rows are click-only: no field receives them, and each lookup's
            // description names only the method, since that is the only binding that would fail.
            View tvPrivacy = finder.findRequiredView(source, R.id.tvPrivacy, "method 'OnClick'");
            tvPrivacy.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.OnClick(v);
                }
            });
            View tvProfile = finder.findRequiredView(source, R.id.tvProfile, "method 'OnClick'");
            tvProfile.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.OnClick(v);
                }
            });
            View tvFindBand = finder.findRequiredView(source, R.id.tvFindBand, "method 'OnClick'");
            tvFindBand.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.OnClick(v);
                }
            });
            View tvAbout = finder.findRequiredView(source, R.id.tvAbout, "method 'OnClick'");
            tvAbout.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.OnClick(v);
                }
            });
            View tvAlarm = finder.findRequiredView(source, R.id.tvAlarm, "method 'OnClick'");
            tvAlarm.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.OnClick(v);
                }
            });
            View tvAppPush = finder.findRequiredView(source, R.id.tvAppPush, "method 'OnClick'");
            tvAppPush.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.OnClick(v);
                }
            });
            View tvLiftWrist = finder.findRequiredView(source, R.id.tvLiftWrist, "method 'OnClick'");
            tvLiftWrist.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.OnClick(v);
                }
            });
            // Like the other listeners, this one only forwards the click; the confirmation dialog
            // for reset is built in the fragment's OnClick, not here.
            View tvReset = finder.findRequiredView(source, R.id.tvReset, "method 'OnClick'");
            tvReset.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.OnClick(v);
                }
            });
            View tvDoNotDisturb = finder.findRequiredView(source, R.id.tvDoNotDisturb, "method 'OnClick'");
            tvDoNotDisturb.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.OnClick(v);
                }
            });
            View tvOther = finder.findRequiredView(source, R.id.tvOther, "method 'OnClick'");
            tvOther.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.OnClick(v);
                }
            });
            View tvPhotograph = finder.findRequiredView(source, R.id.tvPhotograph, "method 'OnClick'");
            tvPhotograph.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.OnClick(v);
                }
            });
            View tvSedentary = finder.findRequiredView(source, R.id.tvSedentary, "method 'OnClick'");
            tvSedentary.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.OnClick(v);
                }
            });
            View tvSis = finder.findRequiredView(source, R.id.tvSis, "method 'OnClick'");
            tvSis.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.OnClick(v);
                }
            });
            View tvExit = finder.findRequiredView(source, R.id.tvExit, "method 'OnClick'");
            tvExit.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.OnClick(v);
                }
            });
            View tvCheckUpdate = finder.findRequiredView(source, R.id.tvCheckUpdate, "method 'OnClick'");
            tvCheckUpdate.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.OnClick(v);
                }
            });
            View tvWeatherPush = finder.findRequiredView(source, R.id.tvWeatherPush, "method 'OnClick'");
            tvWeatherPush.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.OnClick(v);
                }
            });
            // Forwarding is unconditional; the connection and feature checks for this row happen
            // in OnClick.
            View tvDial = finder.findRequiredView(source, R.id.tvDial, "method 'OnClick'");
            tvDial.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.OnClick(v);
                }
            });
            // A new clickable row needs both a lookup with a forwarding listener here and a case
            // in OnClick; a row wired only here falls through to OnClick's default branch and does
            // nothing.
            View tvPhonePush = finder.findRequiredView(source, R.id.tvPhonePush, "method 'OnClick'");
            tvPhonePush.setOnClickListener(new DebouncingOnClickListener() {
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
}
