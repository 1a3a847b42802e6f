/*
 * Shows a number wheel over start, start+offset and so on, and stores the picked number into one
 * userData field. launch passes the range in the intent and also stores reqId, offset and start in
 * static fields, which OnClick reads to turn the wheel index back into a value and to choose the
 * field, so launch must run before the activity opens.
 */
package com.pelberen.band.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import butterknife.OnClick;

import app.base.BaseActivity;

import com.pelberen.band.R;
import com.pelberen.band.base.NoDivPicker;

public class PickerActivity extends BaseActivity {

    public static int type;

    public static int offset;
    public static int start;

    /**
     * context must be an Activity, as the cast shows; reqId also serves as the request code.
     */
    public static void launch(Context context, String title, int start, int end, int offset, int value, String unit, int reqId){
        Intent intent = new Intent(context, PickerActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("end", end);
        intent.putExtra("start", start);
        intent.putExtra("unit", unit);
        intent.putExtra("offset",offset);
        intent.putExtra("value", value);
        PickerActivity.type = reqId;
        PickerActivity.offset = offset;
        PickerActivity.start = start;
        ((Activity)context).startActivityForResult(intent, reqId);
    }

    @Override
    public int getResourceId() {
        return R.layout.activity_picker;
    }

    @Override
    public void init() {
        //获得参数
        Intent intent = getIntent();

        String title = intent.getStringExtra("title");
        setToolbarTitle(title);

        int start = intent.getIntExtra("start", 0);
        int end = intent.getIntExtra("end",0);
        int offset = intent.getIntExtra("offset", 1);
        int value = intent.getIntExtra("value", 0);

        String unit = intent.getStringExtra("unit");

        NoDivPicker picker = findViewById(R.id.picker);
        picker.setDescendantFocusability(NoDivPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(false);

        int pos = 0;
        // The wheel holds indices 0..count-1 with number strings as labels; for example start 100,
        // end 200, offset 1 gives count 100 and labels 100 to 199.
        int count = (end - start) / offset;
        String [] values = new String[count];

        for( int i = 0 ; i < count ; i ++){
            int current = start + offset * i;
            // If value is not among the labels, pos stays 0 and the wheel opens on start.
            if ( current == value )
                pos = i;
            values[i] = "" + current;
        }

        picker.setDisplayedValues(values);
        picker.setMaxValue(count - 1);
        picker.setMinValue(0);
        picker.setValue(pos);
        picker.applyStyle();

        TextView unitView = findViewById(R.id.unit);
        unitView.setText(unit);

    }

    @OnClick
    public void OnClick(View v) {
        NumberPicker picker = findViewById(R.id.picker);
        // Converts the index back, so index 70 with offset 1 and start 100 saves 170; type 100
        // sets target steps, 101 height, 102 weight, and any other code saves nothing.
        if ( type == 100 )
            userData.setTargetSteps(picker.getValue() * offset + start);
        else if ( type == 101 )
            userData.setHeight(picker.getValue() * offset + start);
        else if ( type == 102 )
            userData.setWeight(picker.getValue() * offset + start);
        finish();
    }


    public void onComfig(View view){
        finish();
    }
}
