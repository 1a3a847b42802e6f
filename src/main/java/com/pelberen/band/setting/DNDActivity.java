/*
 * Edits the do-not-disturb settings, a switch plus a start and an end hour, all kept in userData.
 * init builds the hour labels and wires the switch, and onResume shows the stored values. Tapping
 * a row overlays an hour picker whose OK saves the new hour. Any change sets dirty, and onPause
 * then sends a broadcast with no extras.
 */
package com.pelberen.band.setting;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.OnClick;

import app.base.BaseActivity;

import com.pelberen.band.R;
import com.pelberen.band.base.NoDivPicker;

public class DNDActivity extends BaseActivity {
    @BindView(value = R.id.tv_dnd_end)
    public TextView end;
    @BindView(value = R.id.tv_dnd_start)
    public TextView start;
    @BindView(value = R.id.sc_dnd)
    public SwitchCompat dnd;
    @BindView(value = R.id.rootview)
    public ConstraintLayout rootview;
    /**
     * Index i holds "%02d:00" for hour i, so a stored hour from 0 to 23 maps straight to its
     * label, e.g. 9 gives "09:00".
     */
    public String[] timeLabels = new String[24];
    /**
     * Set by any saved change and read in onPause to decide whether to broadcast.
     */
    public boolean dirty = false;

    @OnClick
    public void OnClick(View view) {
        if (view.getId() == R.id.dnd_start) {
            // The defaults 9 and 18 must match those in onResume so the picker opens on the hour
            // that is shown.
            showPicker(timeLabels, userData.getInt("DND_START", 9), v -> {
                NumberPicker picker = (NumberPicker) v;
                userData.setValue("DND_START", picker.getValue());
                start.setText(timeLabels[picker.getValue()]);
                dirty = true;
            });
        } else {
            showPicker(timeLabels, userData.getInt("DND_END", 18), v -> {
                NumberPicker picker = (NumberPicker) v;
                userData.setValue("DND_END", picker.getValue());
                end.setText(timeLabels[picker.getValue()]);
                dirty = true;
            });
        }
    }

    @Override
    public void init() {
        setToolbarTitle(R.string.dnd);
        for (int i = 0; i < 24; i++) {
            timeLabels[i] = String.format("%02d:00", i);
        }
        // onResume calls setChecked with the stored value, which can fire this listener; comparing
        // against the stored flag keeps that sync from marking the screen dirty.
        dnd.setOnCheckedChangeListener((compoundButton, checked) -> {
            if (checked != userData.getBool("dnd")) {
                userData.setValue("dnd", checked);
                dirty = true;
            }
        });
    }

    // Overlays an hour picker; OK hands the picker to the listener, both buttons close it
    public final void showPicker(String[] values, int index, View.OnClickListener onClickListener) {
        View inflate = LayoutInflater.from(DNDActivity.this).inflate(R.layout.time_pick, rootview, false);
        rootview.addView(inflate);
        NoDivPicker pick = inflate.findViewById(R.id.nsp);
        pick.setDisplayedValues(values);
        pick.applyStyle();
        // Blocking descendant focus keeps the picker's text field from taking focus, so the hour
        // is chosen by scrolling rather than typing.
        pick.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        pick.setMaxValue(values.length - 1);
        pick.setMinValue(0);
        pick.setValue(index);
        inflate.findViewById(R.id.ok).setOnClickListener(view -> {
            onClickListener.onClick(pick);
            rootview.removeView(inflate);
        });
        inflate.findViewById(R.id.cancel).setOnClickListener(view -> rootview.removeView(inflate));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dirty) {
            sendBroadcast(new Intent("com.pelberen.dnd"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        dnd.setChecked(userData.getBool("dnd"));
        // Reads labels filled in init, so init must have run before the first resume.
        end.setText(timeLabels[userData.getInt("DND_END", 18)]);
        start.setText(timeLabels[userData.getInt("DND_START", 9)]);
    }

    @Override
    public int getResourceId() {
        return R.layout.activity_dnd;
    }
}
