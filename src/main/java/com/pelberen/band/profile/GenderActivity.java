/*
 * Lets the user pick a gender, 0 for male and anything else for female. init shows the stored
 * value, label taps only redraw through showGender, and the commit click wired by the view binder
 * writes the chosen value to userData and closes the screen.
 */
package com.pelberen.band.profile;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import app.base.BaseActivity;

import com.pelberen.band.R;
import com.pelberen.band.setting.alarm.RepeatTextView;

public class GenderActivity extends BaseActivity {

    public int gender = 0;

    @BindView(R.id.male)
    public TextView male;
    @BindView(R.id.female)
    public TextView female;

    /**
     * Saves whatever showGender last set, so leaving without this click keeps the stored gender
     * unchanged.
     */
    @OnClick
    public void OnClick(View v) {
        userData.setGender(gender);
        finish();
    }

    /**
     * Records the choice and swaps the icon and text colour so the selected label is highlighted;
     * male and female must already be bound.
     */
    public final void showGender(int sex){
        gender = sex;
        if (gender == 0){
            male.setCompoundDrawables(null, RepeatTextView.loadIcon(this,R.mipmap.male_selected),null,null);
            female.setCompoundDrawables(null, RepeatTextView.loadIcon(this,R.mipmap.female_nor),null,null);
            male.setTextColor(getResources().getColor(R.color.c_2abae6));
            female.setTextColor(getResources().getColor(R.color.c_333333));
        } else {
            male.setCompoundDrawables(null, RepeatTextView.loadIcon(this,R.mipmap.male_nor),null,null);
            female.setCompoundDrawables(null, RepeatTextView.loadIcon(this,R.mipmap.female_selected),null,null);
            female.setTextColor(getResources().getColor(R.color.c_2abae6));
            male.setTextColor(getResources().getColor(R.color.c_333333));
        }
    }

    @Override
    public int getResourceId() {
        return R.layout.activity_gender;
    }

    @Override
    public void init() {
        setToolbarTitle(R.string.profile_gender);
        showGender(userData.getGender());

        // Taps only change the on-screen choice; nothing is saved until commit.
        male.setOnClickListener(v->{
            showGender(0);
        });
        female.setOnClickListener(v->{
            showGender(1);
        });

    }

    public void onGenderCommit(View view){
        userData.setGender(gender);
    }

}
