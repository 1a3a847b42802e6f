/*
 * Shows temperature readings and runs a measurement on request. A test click is accepted only when
 * BleServie reports a connection and no test is running. It broadcasts a start request, starts a
 * pulsing heart and starts a 250 ms tick loop that fills the gauge. The loop ends in a timeout
 * toast unless a com.pelberen.update_tmp broadcast arrives first. That broadcast shows the value,
 * cancels the ticks and reloads stored readings, newest first, into the list. testState blocks
 * overlapping tests, and onDestroy sends the test action again, without its extra, while a test is
 * pending.
 */
package com.pelberen.band.tmp;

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
import app.band.core.tmp.TmpAdapter;

import com.pelberen.band.R;
import com.pelberen.band.ble.BleServie;
import com.pelberen.band.data.DataBase;
import com.pelberen.band.data.TmpModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TmpActivity extends BaseActivity {

    @BindView(R.id.recyclerView)
    public RecyclerView recyclerView;
    @BindView(R.id.canvas)
    public TmpCanvasView canvas;
    @BindView(R.id.tv_tmp)
    public TextView tv_tmp;
    @BindView(R.id.tv_tmp_c)
    public TextView tv_tmp_c;
    @BindView(R.id.tv_tmp_f)
    public TextView tv_tmp_f;
    @BindView(R.id.iv_heart)
    public ImageView iv_heart;
    public TmpAdapter tmpAdapter;
    /**
     * The pulse shrinks the heart to 80 percent about its centre.
     */
    public ScaleAnimation heartAnimation = new ScaleAnimation(1F, 0.8F, 1F, 0.8F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
    public List<TmpModel> tmpList = new ArrayList<>();
    /**
     * 0 means idle and a test click sets 1; onDestroy also checks for 2.
     */
    public int testState = 0;
    /**
     * Seconds left in the countdown, lowered by 0.25 on each tick.
     */
    public float remaining = 0;
    public Handler handler = new Handler();
    /**
     * A single Runnable instance is kept so removeCallbacks can cancel the pending tick.
     */
    public Runnable tickTask = () -> tick();

    @OnClick({R.id.btn_config, R.id.btn_test})
    public void OnClick(View view) {
        if (!BleServie.isConnected()) {
            Toast.makeText(this, "设备未连接", Toast.LENGTH_LONG).show();
            return;
        }
        // Clicks are ignored while a test is pending.
        if (testState != 0)
            return;
        if (view.getId() == R.id.btn_test) {
            // The test is started by broadcast. The result comes back as com.pelberen.update_tmp in
            // onReceiverAction, which cancels the countdown.
            Intent intent = new Intent("com.pelberen.test_tmp");
            intent.putExtra("test", true);
            sendBroadcast(intent);
            // The countdown starts at 60 seconds, and the first tick follows in 250 ms.
            remaining = 60;
            canvas.setRate(0);
            handler.postDelayed(tickTask, 250);
            heartAnimation.setDuration(500L);
            // 101 plays of 500 ms last about 50.5 seconds. tick clears the animation on timeout.
            heartAnimation.setRepeatCount(100);
            iv_heart.startAnimation(heartAnimation);
            testState = 1;
        }
    }

    // counts down in quarter-second steps while filling the gauge
    public final void tick() {
        // Quarter steps are exact in binary floating point, so the countdown does not drift. For
        // example, the first tick leaves 59.75 and sets the gauge to 180 - 179.25 = 0.75 degrees.
        remaining -= 0.25;
        // At 3.5 the loop reschedules and the gauge shows 169.5. At 3.25 the loop stops, 227
        // ticks, or about 56.75 seconds, after the click. The gauge therefore never reaches 180.
        if (remaining > 3.25) {
            handler.postDelayed(tickTask, 250);
            canvas.setRate(180 - (remaining * 3));
        } else {
            // Timeout path: stops the pulse, empties the gauge and frees testState for another
            // test.
            iv_heart.clearAnimation();
            canvas.setRate(0);
            Toast.makeText(this, R.string.text_test_timeout, Toast.LENGTH_LONG).show();
            testState = 0;
        }
    }

    @Override
    public String[] getActionFilter() {
        // Only update_tmp is handled in onReceiverAction below; sync_end reaches only the
        // superclass handler.
        return new String[]{"com.pelberen.update_tmp", "com.profig.sync_end"};
    }

    /**
     * Loads stored readings. A null or empty query leaves the list and the texts unchanged.
     */
    public final void loadData() {
        List<TmpModel> tmp = DataBase.query(TmpModel.class);
        if (tmp == null || tmp.size() == 0)
            return;
        // newest first
        tmp.sort((v1, v2) -> v1.getRecvTime() > v2.getRecvTime() ? -1 : 1);
        tmpList = tmp;
        // The adapter gets the same list object. Callers refresh the adapter themselves, as
        // onReceiverAction does.
        tmpAdapter.list = tmpList;
        // The Fahrenheit text is cut after the first decimal, not rounded, so 99.14 is shown as 99.1.
        String txt = tmpList.get(0).getTmpF() + "";
        // Strings of four characters or fewer, such as 98.6, are left as they are.
        if (txt.length() > 4)
            txt = txt.substring(0, txt.indexOf('.') + 2);
        tv_tmp.setText(tmpList.get(0).getTmp() + "");
        tv_tmp_c.setText(tmpList.get(0).getTmp() + "");
        tv_tmp_f.setText(txt);
    }

    @Override
    public void onReceiverAction(Intent intent) {
        super.onReceiverAction(intent);
        if (intent.getAction().equals("com.pelberen.update_tmp")) {
            // The reading defaults to 0 if the extra is missing.
            float tmp = intent.getFloatExtra("temperature", 0);
            // Cleared before anything else so a new test click is accepted.
            testState = 0;
            runOnUiThread(() -> {
                DecimalFormat df = new DecimalFormat("#.#");
                tv_tmp.setText(tmp + "");
                tv_tmp_c.setText(tmp + "");
                // For example, 37.0 becomes 37.0 × 1.8 + 32 = 98.6, and the #.# pattern keeps at
                // most one decimal.
                tv_tmp_f.setText(df.format(tmp * 1.8 + 32));
            });
            // Cancels the pending tick, so no timeout toast follows.
            handler.removeCallbacks(tickTask);
            // loadData then rewrites the same text views from the newest stored reading.
            loadData();
            tmpAdapter.refresh();
        }
    }

    @Override
    public void init() {
        setToolbarTitle(R.string.text_tmp_detail);
        // The adapter starts with the empty initial list, and loadData replaces adapter.list when
        // the database holds readings.
        tmpAdapter = new TmpAdapter(this, tmpList);
        recyclerView.setAdapter(tmpAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        canvas.setRate(0);
        // The placeholder stays if loadData finds no readings.
        tv_tmp.setText("--");
        loadData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so it is in place when the base class's onCreate runs.
        barcolor = R.color.color_tmp;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A pending test gets the test action again, without the "test" extra.
        if (testState == 1)
            sendBroadcast(new Intent("com.pelberen.test_tmp"));
        else if (testState == 2)
            sendBroadcast(new Intent("com.pelberen.test_tmp"));
        testState = 0;
    }

    @Override
    public int getResourceId() {
        return R.layout.activity_tmp;
    }
}
