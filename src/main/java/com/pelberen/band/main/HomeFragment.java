/*
 * Shows today's steps against the target, the newest heart rate, blood pressure and temperature
 * for the current device, and the most recent sleep found within about a month. initViews looks up
 * the text views from rootView, wires the sync icon, sets the temperature card's visibility, fills
 * everything through refreshUi and registers updateReceiver. onResume and a relayed sync-end
 * action repeat refreshUi. refreshMeasurements is the part shared by the three measurements, and
 * it runs on its own when a measurement broadcast arrives. Card taps open the matching detail
 * activity.
 */
package com.pelberen.band.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.OnClick;

import app.base.BaseFragment;

import app.sleep.stats.SleepDayBuilder;
import app.sleep.stats.SleepDaySummary;

import com.pelberen.band.R;
import com.pelberen.band.ble.BleServie;
import com.pelberen.band.bpm.BPMActivity;
import com.pelberen.band.data.BPModel;
import com.pelberen.band.data.DataBase;
import com.pelberen.band.data.HeartRateModel;
import com.pelberen.band.data.TmpModel;
import com.pelberen.band.data.UserData;
import com.pelberen.band.history.StepsHistoryActivity;
import com.pelberen.band.sleep.SleepActivity;
import com.pelberen.band.tmp.TmpActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HomeFragment extends BaseFragment {

    /**
     * Assigned in initViews and null before it; MainActivity writes to several of these directly
     * on steps_change after checking some of them for null.
     */
    public TextView percentText;
    public TextView distanceText;
    public TextView caloriesText;
    public TextView stepsText;
    public TextView dateText;
    public TextView targetText;
    public TextView heartRateText;
    public TextView bloodPressureText;
    public TextView measureTimeText;
    public TextView sleepDurationText;
    public TextView sleepStatusText;
    public TextView tmpText;
    public TextView tmpFText;
    public TextView tmpTimeText;

    /**
     * The filter in initViews limits this to three actions. The two measurement actions re-read
     * the stored values, and the remaining one, sync_start, only re-applies the temperature
     * setting to the card's visibility.
     */
    public BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.pelberen.BPM")||intent.getAction().equals("com.pelberen.update_tmp")){
                refreshMeasurements();
            }else {
                CardView tmpCard = rootView.findViewById(R.id.card_13);
                tmpCard.setVisibility(userData.getEnableTemperature() ? View.VISIBLE:View.GONE);
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUi();
    }

    /**
     * Any id other than the three tested below, which here is card_step, opens step history, so a
     * new card id added to this list also needs its own branch.
     */
    @OnClick({R.id.card_bmp
    ,R.id.card_sleep
    ,R.id.card_13
    ,R.id.card_step
    })
    public void OnClick(View view) {
        if(view.getId()==R.id.card_bmp){
            startActivity(new Intent(getActivity(), BPMActivity.class));
        }else if(view.getId()==R.id.card_sleep){
            startActivity(new Intent(getActivity(), SleepActivity.class));
        }else if(view.getId()==R.id.card_13){
            startActivity(new Intent(getActivity(), TmpActivity.class));
        }else{
            startActivity(new Intent(getActivity(), StepsHistoryActivity.class));
        }
    }

    @Override
    public void initViews() {
        percentText = rootView.findViewById(R.id.steps_percent);
        distanceText = rootView.findViewById(R.id.steps_distance);
        caloriesText = rootView.findViewById(R.id.steps_calories);
        stepsText = rootView.findViewById(R.id.steps_number);
        dateText = rootView.findViewById(R.id.steps_time);
        targetText = rootView.findViewById(R.id.steps_target);
        heartRateText = rootView.findViewById(R.id.heart_rate_number);
        bloodPressureText = rootView.findViewById(R.id.bp_number);
        measureTimeText = rootView.findViewById(R.id.measure_time);
        sleepDurationText = rootView.findViewById(R.id.sleep_duration);
        sleepStatusText = rootView.findViewById(R.id.sleep_status);
        tmpText = rootView.findViewById(R.id.tmp13);
        tmpFText = rootView.findViewById(R.id.tmpf);
        tmpTimeText = rootView.findViewById(R.id.tmp13_time);
        View syncIcon = rootView.findViewById(R.id.sync_icon);
        syncIcon.setOnClickListener(this::requestSync);

        CardView tmpCard = rootView.findViewById(R.id.card_13);
        tmpCard.setVisibility(userData.getEnableTemperature() ? View.VISIBLE:View.GONE);

        // Fills the views before the receiver is registered, so they show stored data even if no
        // broadcast arrives.
        refreshUi();

        IntentFilter filter = new IntentFilter("com.pelberen.sync_start");
        filter.addAction("com.pelberen.BPM");
        filter.addAction("com.pelberen.update_tmp");
        // Registered on the activity here and unregistered in onDestroyView(). The two calls must
        // stay paired.
        getActivity().registerReceiver(updateReceiver,filter);
    }

    /**
     * Each call rebuilds every text from userData and the database, including resetting the sleep
     * status before the search below decides it.
     */
    public void refreshUi() {
        int step = userData.getTodaySteps();
        Log.d("HomeFragment","initUI step "+step);
        // A count below 0 or above 1,000,000 is shown and used as 0.
        if (step < 0 || step > 1000000) {
            step = 0;
        }
        int target = userData.getTargetSteps();
        dateText.setText(userData.getDateString(new Date()));
        sleepStatusText.setText(String.format(getString(R.string.status),getString(R.string.none)));
        targetText.setText(String.format(getString(R.string.target_),target));
        stepsText.setText(step + "");
        // Float division: 4,000 of 8,000 steps gives 50.0; a target of 0 gives Infinity, or NaN
        // when the steps are also 0.
        float percent = (float) step / target * 100;
        percentText.setText(String.format(getString(R.string.str_percent), percent) + "%");
        distanceText.setText(BleServie.formatDistance(step));
        caloriesText.setText(BleServie.formatCalories(step));

        refreshMeasurements();

        // look back through the recent days for the latest recorded sleep
        Calendar calendar = Calendar.getInstance();
        SleepDaySummary sleepDay = null;
        int count = 30;
        // Starts today and steps back one day per pass for at most 31 days (count 30 down to 0),
        // stopping at the first day for which buildSleepDay returns non-null. The month is passed
        // as Calendar counts it, from 0.
        do {
            sleepDay = SleepDayBuilder.buildSleepDay(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            calendar.add(Calendar.DATE, -1);
            count--;
        }while (sleepDay==null&&count>=0);
        if(sleepDay!=null){
            // Deep plus light seconds in whole minutes: 7,200 + 21,600 seconds gives 480.
            showSleepDuration((sleepDay.deepSeconds+sleepDay.lightSeconds)/60);
            // The checks are ordered and the first match wins, so the "not good" test takes
            // precedence. The thresholds are hours, in seconds.
            if(sleepDay.deepSeconds>=2*3600&&sleepDay.lightSeconds>=6*3600){
                // Reached with, for example, 3 h deep and 6 h light. With 1 h deep, 7.5 h light
                // and 30 min awake, the first test fails and the second gives sleep_best.
                sleepStatusText.setText(R.string.sleep_not_good);
            }else if(sleepDay.deepSeconds+sleepDay.lightSeconds>=8*3600&&sleepDay.awakeSeconds<2*3600){
                sleepStatusText.setText(R.string.sleep_best);
            }else{
                sleepStatusText.setText(R.string.sleep_normal);
            }
        }else{
            // When no sleep is found in the searched days, the view shows zero hours, zero minutes
            // and the none status.
            showSleepDuration(0);
            sleepStatusText.setText(R.string.none);
        }
    }

    /**
     * Only broadcasts the request and returns; nothing here waits for or reads a reply.
     */
    public void requestSync(View view) {
        getActivity().sendBroadcast(new Intent("com.pelberen.sync"));
    }

    /**
     * Returns the newest row of the given model for the current device, matched on its mac column
     * and ordered by recvTime, or null when none is stored.
     */
    public final <T> T queryLatest(Class<T> modelClass) {
        List<T> list = DataBase.query(modelClass, " where mac = '" + UserData.getInstance().getDevice() + "' order by recvTime desc limit 1");
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Formats the minutes with the hours string, then enlarges and colours the two numbers. For
     * 450 minutes, hour is 7 and minute is 30. The minute is searched from just after the hour's
     * position, so 0 h 0 min marks two different zeros.
     */
    public final void showSleepDuration(int minutes){
        int hour = minutes/60;
        int minute = minutes - hour*60;
        String s =  String.format(getString(R.string.hours),hour,minute);
        SpannableString spannableString = new SpannableString(s);
        int hourIndex = s.indexOf("" + hour);
        int minuteIndex = s.indexOf("" + minute,hourIndex+1);
        // If either number is not found in the formatted text, the view keeps its previous text.
        if(hourIndex !=-1&&minuteIndex!=-1){
            // The span length follows the digit count: one digit up to 9, otherwise two.
            applySpans(spannableString,hourIndex,hour<=9?hourIndex+1:hourIndex+2);
            applySpans(spannableString,minuteIndex,minute>9?minuteIndex+2:minuteIndex+1);
            sleepDurationText.setText(spannableString);
        }
    }

    /**
     * Applies the theme colour, double size and bold over start..end. INCLUSIVE_EXCLUSIVE extends
     * the spans to text inserted at start but not at end.
     */
    public final void applySpans(SpannableString spannableString,int start,int end){
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.colorTheme));
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(2f);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        spannableString.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(sizeSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(styleSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    /**
     * Shows the latest heart rate, blood pressure and temperature, each as "--" when nothing is
     * stored, plus the time of the newer of the first two.
     */
    public final void refreshMeasurements() {
        HeartRateModel heartRate = queryLatest(HeartRateModel.class);
        if (heartRate == null) {
            heartRateText.setText("--");
        } else {
            heartRateText.setText(new StringBuilder().append(heartRate.getRate()).toString());
        }
        BPModel bp = queryLatest(BPModel.class);
        if (bp == null) {
            bloodPressureText.setText("--");
        } else {
            bloodPressureText.setText(bp.getSystolic()
                    + "/" + bp.getDiastolic());
        }

        // The shown time is the later of the two receive times: heart rate at 1,000 and blood
        // pressure at 2,000 gives 2,000. A value of 0 means neither exists.
        long time = heartRate != null ? heartRate.getRecvTime() : 0;
        if (bp != null && bp.getRecvTime() > time) {
            time = bp.getRecvTime();
        }
        if (time != 0) {
            Date date = new Date(time);
            measureTimeText.setText(userData.getDateString(date, UserData.FORMAT_DATE_HOUR));
        } else {
            measureTimeText.setText("----");
        }

        String address = UserData.getInstance().getDevice();
        // Temperature rows are matched on an address column rather than mac, using the same device
        // value.
        List<TmpModel> tmpRows = DataBase.query(TmpModel.class, " where address = '" + address + "' order by recvTime desc limit 1");
        TmpModel model = tmpRows.size() > 0 ? tmpRows.get(0) : null;
        if(model==null){
            tmpText.setText("--");
            tmpFText.setText("--");
            tmpTimeText.setText("--");
        }else{
            // Both scales are read from the stored row; nothing is converted here.
            tmpText.setText(model.getTmp()+"");
            tmpFText.setText(model.getTmpF()+"");
            tmpTimeText.setText(userData.getDateString(new Date(model.getRecvTime()), UserData.FORMAT_DATE_HOUR));
        }

    }

    /**
     * Unregisters the receiver from initViews, but only while getActivity() is non-null.
     */
    @Override
    public void onDestroyView() {
        if(getActivity()!=null) {
            getActivity().unregisterReceiver(updateReceiver);
        }
        super.onDestroyView();
    }

    /**
     * Relayed by MainActivity for each of its broadcasts, also before the views exist or while the
     * fragment is detached. A finished sync re-reads the stored data; MainActivity itself writes
     * the step numbers on steps_change.
     */
    public void onReceiverAction(Intent intent) {
        // A non-null percentText means initViews has run and the views are bound; only the
        // com.profig.sync_end action triggers the refresh.
        if (percentText != null && getActivity() != null && "com.profig.sync_end".equals(intent.getAction())) {
            refreshUi();
        }
    }
}
