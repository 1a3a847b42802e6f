/*
 * Shows a gauge, the latest heart-rate, blood-pressure and SpO2 values, and a history list for the
 * current device. Tapping the heart or blood-pressure button broadcasts a test request, animates
 * the matching icon and starts a 250 ms countdown that fills the gauge. A BPM broadcast cancels
 * the countdown, shows the values it carries, re-sends the test actions and reloads history from
 * the database. testState is shared by the click handler, the countdown, the receiver and
 * onDestroy.
 */
package com.pelberen.band.bpm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import app.base.BaseActivity;
import app.bpm.BpmAdapter;

import com.pelberen.band.R;
import com.pelberen.band.ble.BleServie;
import com.pelberen.band.data.BPModel;
import com.pelberen.band.data.DataBase;
import com.pelberen.band.data.HeartRateModel;
import com.pelberen.band.data.UserData;
import com.pelberen.band.model.BpmModel;

import java.util.ArrayList;
import java.util.List;

public class BPMActivity extends BaseActivity {
    @BindView(R.id.rv_bpm)
    public RecyclerView recyclerView;
    @BindView(R.id.canvas)
    public BPMCanvasView canvas;
    @BindView(R.id.tv_bpm)
    public TextView tv_bpm;
    @BindView(R.id.tv_spo2)
    public TextView tv_spo2;
    @BindView(R.id.tv_bp)
    public TextView tv_bp;
    @BindView(R.id.iv_heart)
    public ImageView iv_heart;
    @BindView(R.id.bp_icon)
    public TextView bp_icon;

    /**
     * Scales the view down from full size to 80% around its centre; OnClick sets 500 ms per cycle
     * and 100 repeats.
     */
    public ScaleAnimation pulseAnimation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    public BpmAdapter adapter;
    public List<BpmModel> bpmList = new ArrayList<>();
    /**
     * 0 is idle, 1 a heart test and 2 a blood-pressure test; any non-zero value makes OnClick
     * ignore taps.
     */
    public int testState = 0;
    /**
     * Seconds left in the running test, lowered by 0.25 on each 250 ms tick so that it tracks real
     * time.
     */
    public float countdown = 0;
    public Handler handler = new Handler();
    public Runnable tickTask = () -> {
        tickCountdown();
    };

    @OnClick({R.id.btn_heart, R.id.btn_bp})
    public void OnClick(View v) {
        if (!BleServie.isConnected()) {
            Toast.makeText(this, "设备未连接", Toast.LENGTH_LONG).show();
            return;
        }
        if (testState != 0) {
            return;
        }
        if (v.getId() == R.id.btn_heart) {
            Intent testHeart = new Intent("com.pelberen.test_heart");
            testHeart.putExtra("test", true);
            sendBroadcast(testHeart);
            countdown = 60;
            canvas.setRate(0);
            handler.postDelayed(tickTask, 250);
            pulseAnimation.setDuration(500);
            pulseAnimation.setRepeatCount(100);
            iv_heart.startAnimation(pulseAnimation);
            testState = 1;
        } else {
            Intent testBP = new Intent("com.pelberen.test_bp");
            testBP.putExtra("test", true);
            sendBroadcast(testBP);
            countdown = 60;
            canvas.setRate(0);
            handler.postDelayed(tickTask, 250);
            pulseAnimation.setDuration(500);
            pulseAnimation.setRepeatCount(100);
            bp_icon.startAnimation(pulseAnimation);
            testState = 2;
        }
    }

    // ticks every 250 ms; the gauge arc grows until the countdown runs out
    public final void tickCountdown() {
        // Example: the first tick takes 60 to 59.75 and sets 180 - 59.75*3 = 0.75 degrees. Tick
        // 226 leaves 3.5 and sets 169.5 degrees. Tick 227 reaches 3.25, fails the > 3.25 test and
        // ends the test after about 57 seconds.
        countdown -= 0.25;
        if (countdown > 3.25) {
            handler.postDelayed(tickTask, 250);
            canvas.setRate(180 - countdown * 3);
        } else {
            // Both icons are cleared because either one may be animating.
            iv_heart.clearAnimation();
            bp_icon.clearAnimation();
            canvas.setRate(0);
            Toast.makeText(this, R.string.toast_test_end, Toast.LENGTH_LONG).show();
            testState = 0;
        }
    }

    @Override
    public String[] getActionFilter() {
        // Only com.pelberen.BPM gets its own handling in onReceiverAction; the other two reach
        // only the superclass handler.
        return new String[]{"com.pelberen.BPM", "com.pelberen.sync_start", "com.profig.sync_end"};
    }

    public final void loadRecords() {
        List<BpmModel> recs = new ArrayList<>();
        // Both queries filter on the current device's MAC, placed as a string into the where
        // clause.
        List<HeartRateModel> hrs = DataBase.query(HeartRateModel.class, " where mac = '" + UserData.getInstance().getDevice() + "'");
        List<BPModel> bps = DataBase.query(BPModel.class, " where mac = '" + UserData.getInstance().getDevice() + "'");
        for (int i = 0; i < hrs.size(); i++) {
            // Zero readings are skipped. A heart record fills only rate, and a pressure record
            // fills only sy and dy.
            if (hrs.get(i).getRate() != 0) {
                BpmModel model = new BpmModel();
                model.setRecvTime(hrs.get(i).getRecvTime());
                model.setRate(hrs.get(i).getRate());
                recs.add(model);
            }
        }
        for (int i = 0; i < bps.size(); i++) {
            if (bps.get(i).getSystolic() != 0) {
                BpmModel model = new BpmModel();
                model.setRecvTime(bps.get(i).getRecvTime());
                model.setSy(bps.get(i).getSystolic());
                model.setDy(bps.get(i).getDiastolic());
                recs.add(model);
            }
        }
        // Sorted by recvTime descending. Equal times compare as 0, so they keep their load order.
        recs.sort((BpmModel v1, BpmModel v2) -> {
            return Long.compare(v2.getRecvTime(), v1.getRecvTime());
        });
        // The field and adapter.models now point to the same new list; onReceiverAction calls
        // adapter.refresh() after reloading.
        bpmList = recs;
        adapter.models = recs;
    }

    @Override
    public void init() {
        setToolbarTitle(R.string.bp_heart);
        // The adapter has to exist before loadRecords, which writes to adapter.models.
        adapter = new BpmAdapter(this, bpmList);
        loadRecords();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        canvas.setRate(0);
        tv_bpm.setText("--");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the value is already in place while the base class's
        // onCreate runs.
        barcolor = R.color.bar_bp;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A test still running when the screen closes has its action sent again without the test
        // extra, which is the same broadcast the receiver sends when a result arrives.
        if (testState == 1) {
            sendBroadcast(new Intent("com.pelberen.test_heart"));
        } else if (testState == 2) {
            sendBroadcast(new Intent("com.pelberen.test_bp"));
        }
        testState = 0;
    }

    @Override
    public void onReceiverAction(Intent intent) {
        super.onReceiverAction(intent);
        String action = intent.getAction();
        if (!action.equals("com.pelberen.BPM")) {
            return;
        }
        // -1 marks an extra missing from this broadcast, so a single intent can carry any mix of
        // readings.
        int rate = intent.getIntExtra("heart_rate", -1);
        int sy = intent.getIntExtra("bp_systolic", -1);
        int dy = intent.getIntExtra("bp_diastolic", -1);
        int oxy = intent.getIntExtra("spo2", -1);
        // Any BPM broadcast cancels the pending tick, so the gauge keeps the arc it last drew.
        handler.removeCallbacks(tickTask);
        if (rate != -1) {
            tv_bpm.setText("" + rate);
            sendBroadcast(new Intent("com.pelberen.test_heart"));
            iv_heart.clearAnimation();
            testState = 0;
        }
        if (sy != -1) {
            tv_bp.setText(sy + "/" + dy);
            sendBroadcast(new Intent("com.pelberen.test_bp"));
            bp_icon.clearAnimation();
            testState = 0;
        }
        if (oxy != -1) {
            tv_spo2.setText(oxy + "%");
            // SpO2 leaves testState and the icon animations unchanged.
            sendBroadcast(new Intent("com.pelberen.test_spo2"));
        }
        loadRecords();
        adapter.refresh();
    }

    @Override
    public int getResourceId() {
        return R.layout.activity_bpm;
    }
}
