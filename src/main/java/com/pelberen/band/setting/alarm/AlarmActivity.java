/*
 * Shows the user's alarms in a RecyclerView and edits one at a time in a panel inflated over the
 * root layout. A new alarm can be made only while fewer than three exist. init loads the list from
 * userData and hooks the adapter to itemListener, which deletes an alarm or opens it. addAlarm and
 * showEditor open the panel, and confirmEdit writes hour, minute and day mask back into the model.
 * editPanel and editingAlarm hold the open edit. Deletes and confirmed edits save the list at
 * once, and each change sets changed, which makes onPause broadcast set_alarm and save again.
 */
package com.pelberen.band.setting.alarm;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import app.base.BaseActivity;
import app.base.ProgressCallback;
import app.alarm.AlarmAdapter;

import com.pelberen.band.R;
import com.pelberen.band.base.NoDivPicker;
import com.pelberen.band.model.AlarmModel;

import java.util.List;

public class AlarmActivity extends BaseActivity {
    @BindView(value = R.id.rv_alarm)
    public RecyclerView recyclerView;
    @BindView(value = R.id.rootview)
    public ConstraintLayout root_view;
    public View editPanel;
    public AlarmAdapter adapter;
    public List<AlarmModel> alarms;
    public AlarmModel editingAlarm;
    /**
     * Index i is the day for bit i of the repeat mask, as initWeeks fills it: 0 Sunday, 1 Monday,
     * through 6 Saturday.
     */
    public RepeatTextView[] dayViews = new RepeatTextView[7];
    /**
     * Once true, makes onPause broadcast set_alarm and save the list again.
     */
    public boolean changed = false;
    public View.OnClickListener dayClickListener = view -> {
        RepeatTextView tv = (RepeatTextView) view;
        tv.setCheck(!tv.checked);
    };
    /**
     * Adapter callback: onProgress removes the alarm at that position and saves at once, and
     * onComplete opens the editor for it.
     */
    public ProgressCallback itemListener = new ProgressCallback() {
        @Override
        public void onProgress(int position) {
            alarms.remove(position);
            adapter.notifyDataSetChanged();
            userData.saveAlarm(alarms);
            changed = true;
        }

        @Override
        public void onComplete(int position) {
            showEditor(alarms.get(position));
        }
    };

    public void OnClick(View view) {
        root_view.removeView(editPanel);
    }

    public void addAlarm(View view) {
        // An open editor blocks add too, so no alarm is added without an editor for it.
        if (editPanel != null) return;
        // The alarms count must be below three for a new model to be made; otherwise the alarm_max
        // toast is shown.
        if (alarms.size() < 3) {
            changed = true;
            editingAlarm = new AlarmModel();
            editingAlarm.setEnable(true);
            // The contains check keeps the same model from going into the adapter's list twice.
            if (!adapter.alarms.contains(editingAlarm)) {
                adapter.alarms.add(editingAlarm);
            }
            showEditor(editingAlarm);
        } else {
            Toast.makeText(this, R.string.alarm_max, Toast.LENGTH_LONG).show();
        }
    }

    public void confirmEdit(NoDivPicker hourPicker, NoDivPicker minutePicker, AlarmModel alarm, View view) {
        int hour = hourPicker.getValue();
        int minute = minutePicker.getValue();

        // Each checked day sets its bit in the repeat mask
        byte repeat = 0;
        for (int i = 0; i < dayViews.length; i++) {
            if (dayViews[i].checked) {
                repeat = (byte) (repeat | (1 << i));
            }
        }

        // For example, Sunday and Wednesday checked set bits 0 and 3, so repeat is 1 + 8 = 9.
        alarm.setRepeat(repeat);
        // Time is stored as minutes since midnight, so 7:30 becomes 7 * 60 + 30 = 450.
        alarm.setTime(hour * 60 + minute);
        adapter.notifyDataSetChanged();
        editingAlarm = null;
        root_view.removeView(editPanel);
        // Clearing editPanel after removing it lets showEditor and addAlarm open a panel again.
        editPanel = null;
        userData.saveAlarm(alarms);
        changed = true;
    }

    public final void showEditor(AlarmModel alarmModel) {
        // A call while a panel is open does nothing, including one from a tapped row.
        if (editPanel != null) return;

        editPanel = LayoutInflater.from(this).inflate(R.layout.layout_alarm_edit, root_view, false);
        root_view.addView(editPanel);
        editingAlarm = alarmModel;
        NoDivPicker hourPicker = editPanel.findViewById(R.id.hour);
        NoDivPicker minutePicker = editPanel.findViewById(R.id.minute);
        hourPicker.setRange(0, 24, alarmModel.getHour());
        minutePicker.setRange(0, 60, alarmModel.getMinute());
        initWeeks(editPanel, alarmModel.getRepeat());
        // The buttons are searched in root_view, which now holds the panel just added.
        Button cancelButton = root_view.findViewById(R.id.btn_alarm_cancel);
        Button confirmButton = root_view.findViewById(R.id.btn_alarm_confirm);
        // Cancel drops the panel and clears the edit state without touching the model or saving.
        cancelButton.setOnClickListener(v -> {
            root_view.removeView(editPanel);
            editPanel = null;
            editingAlarm = null;
        });
        // Confirm writes into the same model object the editor opened with, so the list entry
        // changes in place.
        confirmButton.setOnClickListener(v -> confirmEdit(hourPicker, minutePicker, alarmModel, v));
    }

    private void initWeeks(View editPanel, byte repeat) {
        dayViews[0] = editPanel.findViewById(R.id.tv_sun);
        dayViews[2] = editPanel.findViewById(R.id.tv_tue);
        dayViews[3] = editPanel.findViewById(R.id.tv_wed);
        dayViews[4] = editPanel.findViewById(R.id.tv_thu);
        dayViews[5] = editPanel.findViewById(R.id.tv_fri);
        dayViews[6] = editPanel.findViewById(R.id.tv_sat);
        dayViews[1] = editPanel.findViewById(R.id.tv_mon);
        for (int i = 0; i < dayViews.length; i++) {
            dayViews[i].setOnClickListener(dayClickListener);

            // Each day's checked state follows bit i of repeat.
            if ((repeat & (1 << i)) != 0) {
                dayViews[i].setCheck(true);
            } else {
                dayViews[i].setCheck(false);
            }
        }
    }

    @Override
    public void init() {
        alarms = userData.getAlarm();
        setToolbarTitle(R.string.alarm);
        setRightVisible();
        findViewById(R.id.add_btn).setOnClickListener(this::addAlarm);
        adapter = new AlarmAdapter(this, alarms);
        adapter.listener = itemListener;
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public int getResourceId() {
        return R.layout.activity_alarm;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The set_alarm broadcast is sent and the list saved again only after some change.
        if (changed) {
            sendBroadcast(new Intent("com.pelberen.set_alarm"));
            userData.saveAlarm(alarms);
        }
    }
}
