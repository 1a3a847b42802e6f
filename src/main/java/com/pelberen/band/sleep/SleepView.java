/*
 * Draws a night of sleep records as coloured vertical bands from left to right. The scale makes
 * 660 minutes fill the width, and "22:00" and "09:00" are labelled at the ends. Each record's
 * state colours the span from its time to the next record's time. setList stores the list and
 * redraws.
 */
package com.pelberen.band.sleep;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelberen.band.R;
import com.pelberen.band.data.StepsModel;

import java.util.List;

public class SleepView extends View {

    public List<StepsModel> steps;

    public SleepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is drawn until setList provides records.
        if (steps == null)
            return;
        Paint deepPaint = new Paint();
        deepPaint.setColor(getResources().getColor(R.color.color_sleep_deep));
        Paint lightPaint = new Paint();
        lightPaint.setColor(getResources().getColor(R.color.color_sleep_light));
        Paint awakePaint = new Paint();
        awakePaint.setColor(getResources().getColor(R.color.color_sleep_awake));
        // the chart spans 22:00 to 09:00
        float maxMins = 660.0f;
        // This is pixels per minute: a 1320-pixel-wide view gives 2.
        float rate = getWidth() / maxMins;
        int state = steps.get(0).getState();
        float offsetX = 0.0f;
        float minuteWidth = 0.0f;
        long lastTime = steps.get(0).getRecvTime();

        for (int i = 1; i < steps.size(); i++) {
            // The gap is truncated to whole minutes, so 90 seconds counts as 1 and the remainder
            // is not carried into later spans.
            int minutes = (int) ((steps.get(i).getRecvTime() - lastTime) / 60000);
            minuteWidth = minutes * rate;
            // The span drawn belongs to the previous record's state: 3 uses the deep colour, 5 the
            // light colour, and any other value the awake colour. The last record only closes the
            // span before it and gets no band of its own.
            if (state == 3)
                canvas.drawRect(offsetX, getHeight(), offsetX + minuteWidth, 0, deepPaint);
            else if (state == 5)
                canvas.drawRect(offsetX, getHeight(), offsetX + minuteWidth, 0, lightPaint);
            else
                canvas.drawRect(offsetX, getHeight(), offsetX + minuteWidth, 0, awakePaint);
            offsetX += minuteWidth;
            // The current record becomes the start of the next span.
            state = steps.get(i).getState();
            lastTime = steps.get(i).getRecvTime();
        }
        Paint textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(getResources().getDimension(R.dimen.normal_text_size));
        canvas.drawText("22:00", 0, getHeight(), textPaint);
        // The end label is placed 85 pixels in from the right edge.
        canvas.drawText("09:00", getWidth() - 85, getHeight(), textPaint);
    }

    public void setList(List<StepsModel> records) {
        this.steps = records;
        invalidate();
    }
}
