/*
 * Shows the user's height, weight, gender and birthday and opens an editor for each row. Height
 * and weight go through PickerActivity, gender through GenderActivity and the birthday through a
 * date dialog. onResume re-reads userData so values saved by those screens show on return, and
 * onPause sends a broadcast each time the screen is left.
 */
package com.pelberen.band.profile;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import app.base.BaseActivity;

import com.pelberen.band.R;

import java.util.Calendar;
import java.util.Locale;

public class ProfileActivity extends BaseActivity {
    @BindView(R.id.height)
    public TextView height;
    @BindView(R.id.weight)
    public TextView weight;
    @BindView(R.id.gender)
    public TextView gender;
    @BindView(R.id.age)
    public TextView age;

    @OnClick
    public void OnClick(View v){
        switch (v.getId()){
            case R.id.layout_age:{
                Calendar calendar = userData.getBirthday();
                // DatePickerDialog months run 0 to 11, so the +1 stores and shows March as 3; the
                // dialog opens on the stored birthday.
                DatePickerDialog dialog = new DatePickerDialog(this,(picker, year, month, day)->{
                    userData.setBirthday(year, month + 1, day);
                    age.setText(String.format(
                            Locale.CHINA,
                            "%04d-%02d-%02d", year, month + 1, day));
                },calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
                break;
            }
            case R.id.layout_height:
                // Height wheel starts at 100 with step 1 (labels up to 199); request code 101
                // makes PickerActivity save the pick as height.
                PickerActivity.launch(this, getString(R.string.profile_height), 100, 200, 1, userData.getHeight(), getString(R.string.heightUnit), 101);
                break;
            case R.id.layout_weight:
                // Weight wheel labels run 40 to 99; request code 102 routes the pick to setWeight.
                PickerActivity.launch(this, getString(R.string.profile_weight), 40, 100, 1, userData.getWeight(), getString(R.string.weightUnit), 102);
                break;
            case R.id.layout_gender:
                startActivity(new Intent(this,GenderActivity.class));
                break;
        }
    }

    @Override
    public int getResourceId() {
        return R.layout.activity_profile;
    }

    @Override
    public void init() {
        setToolbarTitle(R.string.userinfo);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sent on every pause, including when a picker or the gender screen opens over this one.
        sendBroadcast(new Intent("com.pelberen.set_userinfo"));
    }

    /**
     * 更新界面上的用户数据
     */
    @Override
    public void onResume() {
        super.onResume();
        height.setText("" + userData.getHeight());
        weight.setText("" + userData.getWeight());
        // Shows gender_male for 0 (a male tap) and gender_female for anything else.
        gender.setText( userData.getGender() == 0 ? R.string.gender_male : R.string.gender_female);
        Calendar calendar = userData.getBirthday();
        // Formats the birthday as, for example, 1990-03-07, again adding 1 to the 0-based Calendar
        // month.
        age.setText(String.format(
                Locale.CHINA,
                "%04d-%02d-%02d",
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)));
    }
}
