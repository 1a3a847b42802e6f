/*
 * Shows one day's sleep breakdown, picked from today and the 30 days before it. init builds a
 * summary per day through SleepDayBuilder and keeps only days with records. It fills days and a
 * parallel label list, and the labels feed a horizontal date list. showDay passes the chosen day's
 * records to SleepView and its deep, light and awake shares to SleepMinuteView and four text
 * views. showDay and onResume read days, which init creates, and onResume redraws selectedIndex.
 */
package com.pelberen.band.sleep;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import app.base.BaseActivity;
import app.sleep.stats.SleepDateAdapter;
import app.sleep.stats.SleepDayBuilder;
import app.sleep.stats.SleepDaySummary;

import com.pelberen.band.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SleepActivity extends BaseActivity {

    @BindView(R.id.datelist)
    public RecyclerView datelist;
    @BindView(R.id.sleepView)
    public SleepView sleepView;
    @BindView(R.id.sleepMinuteView)
    public SleepMinuteView sleepMinuteView;
    @BindView(R.id.tv_sleep_minute)
    public TextView tv_sleep_minute;
    @BindView(R.id.tv_deep_minute)
    public TextView tv_deep_minute;
    @BindView(R.id.tv_light_minute)
    public TextView tv_light_minute;
    @BindView(R.id.tv_awake_minute)
    public TextView tv_awake_minute;
    public List<SleepDaySummary> days;
    public SleepDateAdapter dateAdapter = null;
    public int selectedIndex = 0;

    /**
     * An index at or past the end of days is ignored without drawing anything.
     */
    public void showDay(int index) {
        if (index >= days.size())
            return;
        SleepDaySummary data = days.get(index);
        float deep_rate = 0f;
        float light_rate = 0f;
        float awake_rate = 0f;
        // The total includes awake time, so the three rates sum to 1. For example, deep 3600,
        // light 7200 and awake 1200 give total 12000, so deep is 0.3, light 0.6 and awake 0.1.
        int total = (data.awakeSeconds + data.deepSeconds + data.lightSeconds);
        // no actual sleep recorded: show all ratios as zero
        if (data.lightSeconds + data.deepSeconds == 0)
            total = 0;
        // With a zero total the rates stay 0 rather than becoming NaN from a float division by
        // zero.
        if (total != 0) {
            deep_rate = data.deepSeconds / (float) total;
            light_rate = data.lightSeconds / (float) total;
            awake_rate = data.awakeSeconds / (float) total;
        }
        // setList redraws SleepView by itself. SleepMinuteView's fields are assigned directly, so
        // the explicit invalidate below is what makes it redraw.
        sleepView.setList(days.get(index).records);
        sleepMinuteView.sleepData = days.get(index);
        sleepMinuteView.deepRatio = deep_rate;
        sleepMinuteView.lightRatio = light_rate;
        sleepMinuteView.awakeRatio = awake_rate;
        sleepMinuteView.invalidate();
        // Asleep time leaves out awake seconds. For example, 10800 seconds is 180 minutes, which
        // is passed as 3 hours and 0 minutes.
        int sleepm = (data.lightSeconds + data.deepSeconds) / 60;
        tv_sleep_minute.setText(String.format(getString(R.string.text_sleep_duration), sleepm / 60, sleepm % 60));
        // The rate is shown as a percentage with two decimals, so 0.3 becomes 30.00.
        tv_deep_minute.setText(getString(R.string.text_daysum_deep) + String.format("%.2f", deep_rate * 100f) + "%");
        tv_light_minute.setText(getString(R.string.text_daysum_light) + String.format("%.2f", light_rate * 100f) + "%");
        tv_awake_minute.setText(getString(R.string.text_daysum_awake) + String.format("%.2f", awake_rate * 100f) + "%");
    }

    @Override
    public void init() {
        setToolbarTitle(R.string.text_sleep_detail);
        // Shows a zero duration until a day is drawn.
        tv_sleep_minute.setText(String.format(getString(R.string.text_sleep_duration), 0, 0));
        days = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        // today and the 30 days before it
        for (int i = 30; i >= 0; i--) {
            // Calendar.MONTH is zero-based and is passed to buildSleepDay unchanged.
            SleepDaySummary sum = SleepDayBuilder.buildSleepDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            // Days with no records are skipped. Because summaries and labels are appended
            // together, position i in the date list is entry i of days, newest first.
            if (sum != null && sum.records.size() > 0) {
                days.add(sum);
                labels.add(sum.label);
            }
            // Steps back one day after each pass, so the first pass covers today.
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        dateAdapter = new SleepDateAdapter(labels, this);
        datelist.setAdapter(dateAdapter);
        datelist.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the value is already in place when the base class's
        // onCreate runs.
        super.barcolor = R.color.color_sleep;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the selected day each time the activity comes back to the front. It is skipped
        // when no day had records.
        if (days.size() > 0)
            showDay(selectedIndex);
    }

    @Override
    public int getResourceId() {
        return R.layout.activity_sleep;
    }
}
