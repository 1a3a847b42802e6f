/*
 * Draws one day's sleep split as a three-colour bar across the top third of the view. The deep,
 * light and awake durations are written at mid-height in three equal columns below it.
 * SleepActivity assigns sleepData and the three ratios directly, then invalidates. Nothing is
 * drawn while sleepData is null.
 */
package com.pelberen.band.sleep;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import app.sleep.stats.SleepDaySummary;

import com.pelberen.band.R;

public class SleepMinuteView extends View {

    public SleepDaySummary sleepData;
    /**
     * These are fractions of the view's width, all set together by SleepActivity.showDay.
     */
    public float deepRatio, lightRatio, awakeRatio;

    public SleepMinuteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    // takes seconds, shows hours and minutes once past an hour
    public final String formatMinutes(int s) {
        // 3900 seconds is 65 minutes, giving "1小时05分". 3600 seconds is 60 minutes, which is not
        // over 60, so it gives "60分".
        int v = s / 60;
        if (v > 60)
            return String.format("%d小时%02d分", v / 60, v % 60);
        else
            return String.format("%02d分", v);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Paint deepPaint = new Paint();
        if (this.sleepData == null)
            return;
        // Widths are truncated to whole pixels. On a 1000-pixel view, a deep ratio of 0.3 gives
        // 300.
        int dw = (int) (getWidth() * this.deepRatio);
        int lw = (int) (getWidth() * this.lightRatio);
        deepPaint.setColor(getResources().getColor(R.color.color_sleep_deep));
        Paint lightPaint = new Paint();
        lightPaint.setColor(getResources().getColor(R.color.color_sleep_light));
        Paint awakePaint = new Paint();
        awakePaint.setColor(getResources().getColor(R.color.color_sleep_awake));
        // The text columns are each a third of the width.
        int lineWidth = getWidth() / 3;
        int h = getHeight() / 3;
        canvas.drawRect(new Rect(0, 0, dw, h), deepPaint);
        canvas.drawRect(new Rect(dw, 0, dw + lw, h), lightPaint);
        // The awake segment runs to the right edge instead of using its own ratio, so it absorbs
        // any pixels lost to truncation. When all ratios are 0, the whole bar takes the awake
        // colour.
        canvas.drawRect(new Rect(lw + dw, 0, getWidth(), h), awakePaint);
        Paint textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(getResources().getDimension(R.dimen.normal_text_size));
        int txtY = getHeight() / 2;
        canvas.drawText(formatMinutes(this.sleepData.deepSeconds), 0, txtY, textPaint);
        canvas.drawText(formatMinutes(this.sleepData.lightSeconds), lineWidth, txtY, textPaint);
        canvas.drawText(formatMinutes(this.sleepData.awakeSeconds), lineWidth * 2, txtY, textPaint);
    }
}
