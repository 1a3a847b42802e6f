/*
 * Edits the sedentary reminder: an on switch, a reminder interval, and a start and end time, all
 * held in one SedentaryModel loaded from userData in init. Times in the model are minutes since
 * midnight. Each change, whether from the switch or from OK in a picker overlay, updates the
 * model, saves the whole model back and sets dirty. onPause then broadcasts if anything changed.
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
import com.pelberen.band.model.SedentaryModel;

public class SedentaryActivity extends BaseActivity {
    @BindView(value = R.id.sc_sedentary)
    public SwitchCompat enable;
    @BindView(value = R.id.tv_sedentary)
    public TextView tv_sedentary;
    @BindView(value = R.id.tv_sedentary_end)
    public TextView tv_sedentary_end;
    @BindView(value = R.id.tv_sedentary_start)
    public TextView tv_sedentary_start;
    /**
     * Parent for picker overlays; it is looked up in init rather than bound, so showPicker needs
     * init to have run.
     */
    public ConstraintLayout pickerContainer;
    public boolean dirty = false;
    /**
     * Loaded once in init and shared by every handler; each edit saves the whole model, so all
     * fields are written together.
     */
    public SedentaryModel model;

    @OnClick
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.sedentary_interval: {
                // The labels double as values: the chosen label is parsed back to minutes, e.g.
                // index 2 gives 90.
                String[] range = {"30", "60", "90", "120"};
                int i = 0;
                // Intervals not in the list fall back to the 60 minute entry
                switch (model.getSedentary()) {
                    case 30:
                        i = 0;
                        break;
                    case 60:
                        i = 1;
                        break;
                    case 90:
                        i = 2;
                        break;
                    case 120:
                        i = 3;
                        break;
                    // For example, a stored 45 opens the picker on "60", and OK then stores 60.
                    default:
                        i = 1;
                        break;
                }
                showPicker(range, i, v -> {
                    NumberPicker picker = (NumberPicker) v;
                    model.setSedentary(Integer.parseInt(range[picker.getValue()]));
                    userData.saveSedentary(model);
                    // The label is the minute count followed by the unit text.
                    tv_sedentary.setText(model.getSedentary() + "分钟");
                    dirty = true;
                });
                break;
            }
            case R.id.sedentary_end: {
                String[] range = new String[24];
                for (int i = 0; i < 24; i++) {
                    range[i] = String.format("%02d:00", i);
                }
                // Integer division gives the hour index, e.g. 1110 minutes opens the picker on 18,
                // shown as "18:00".
                showPicker(range, model.getEnd() / 60, v -> {
                    NumberPicker picker = (NumberPicker) v;
                    // Only whole hours are stored back, so picking 18 saves 1080 and any minutes
                    // from the old value are dropped.
                    model.setEnd(picker.getValue() * 60);
                    userData.saveSedentary(model);
                    tv_sedentary_end.setText(range[picker.getValue()]);
                    dirty = true;
                });
                break;
            }
            case R.id.sedentary_start: {
                String[] range = new String[24];
                for (int i = 0; i < 24; i++) {
                    range[i] = String.format("%02d:00", i);
                }
                showPicker(range, model.getStart() / 60, v -> {
                    NumberPicker picker = (NumberPicker) v;
                    // As for the end time, the hour index is multiplied by 60, e.g. 7 saves 420.
                    model.setStart(picker.getValue() * 60);
                    userData.saveSedentary(model);
                    tv_sedentary_start.setText(range[picker.getValue()]);
                    dirty = true;
                });
                break;
            }
        }
    }

    @Override
    public int getResourceId() {
        return R.layout.activity_sedentary;
    }

    @Override
    public void init() {
        setToolbarTitle(R.string.sedentary_remind);
        model = userData.getSedentary();
        pickerContainer = findViewById(R.id.rootview);
        // init shows both hours and minutes, e.g. 510 shows "08:30", while the pickers show and
        // store whole hours only.
        tv_sedentary_start.setText(String.format("%02d:%02d", model.getStart() / 60, model.getStart() % 60));
        tv_sedentary_end.setText(String.format("%02d:%02d", model.getEnd() / 60, model.getEnd() % 60));
        tv_sedentary.setText(model.getSedentary() + "分钟");
        enable.setChecked(model.isEnable());
        // Any toggle marks the screen dirty, even one that restores the saved state.
        enable.setOnCheckedChangeListener((compoundButton, check) -> {
            model.setEnable(check);
            userData.saveSedentary(model);
            dirty = true;
        });
    }

    // Overlays a value picker; OK hands the picker to the listener, both buttons close it
    public final void showPicker(String[] values, int index,
                                 View.OnClickListener onClickListener) {
        View view = LayoutInflater.from(this).inflate(R.layout.time_pick, pickerContainer, false);
        pickerContainer.addView(view);
        NoDivPicker pick = view.findViewById(R.id.nsp);
        pick.setDisplayedValues(values);
        pick.applyStyle();
        pick.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // The labels are set before the range is widened to values.length - 1, so the picker never
        // has more positions than labels.
        pick.setMaxValue(values.length - 1);
        pick.setMinValue(0);
        pick.setValue(index);
        view.findViewById(R.id.ok).setOnClickListener(v -> {
            onClickListener.onClick(pick);
            pickerContainer.removeView(view);
        });
        view.findViewById(R.id.cancel).setOnClickListener(v -> pickerContainer.removeView(view));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dirty) {
            // The broadcast carries only the action, with no extras.
            sendBroadcast(new Intent("com.pelberen.sedentary"));
        }
    }
}
