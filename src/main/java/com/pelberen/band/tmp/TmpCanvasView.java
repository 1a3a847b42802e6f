/*
 * Draws a semicircular gauge. A thin grey arc runs over the top half with labels 0, 50, 100, 150
 * and 200. A thick, rounded arc shaded by a sweep gradient starts at the left end and sweeps rate
 * degrees. TmpActivity drives the gauge through setRate, which stores the value and redraws.
 */
package com.pelberen.band.tmp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.pelberen.band.R;

public class TmpCanvasView extends RelativeLayout {

    public SweepGradient gradient = null;
    public float rate = 0;

    public TmpCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.color_gray_added));
        paint.setStrokeWidth(5f);
        paint.setStyle(Paint.Style.STROKE);
        // Both bounds use the width, so the circle's size follows the width alone. A start of 0
        // with a sweep of -180 traces the upper half from the right end over the top to the left.
        canvas.drawArc(50, 50, getWidth() - 50, getWidth() - 50, 0, -180, false, paint);
        paint.setStrokeWidth(1f);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(getResources().getDimension(R.dimen.normal_text_size));
        canvas.drawText("0", 20, getHeight(), paint);
        canvas.drawText("100", getWidth() / 2, 20, paint);
        canvas.drawText("200", getWidth() - 50, getHeight(), paint);
        canvas.drawText("50", 120, getHeight() / 2 - 50, paint);
        canvas.drawText("150", getWidth() - 150, getHeight() / 2 - 50, paint);
        // The gradient is rebuilt on every draw from the current canvas width.
        gradient = new SweepGradient((canvas.getWidth() / 2) - 40, (canvas.getWidth() / 2) - 40, new int[]{getResources().getColor(R.color.color_device_colse), Color.YELLOW}, null);
        Paint arcPaint = new Paint();
        arcPaint.setColor(getResources().getColor(R.color.color_device_colse));
        arcPaint.setStrokeWidth(40f);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setShader(gradient);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        // The arc starts at the left end and sweeps rate degrees clockwise over the top: 90
        // reaches the top and 180 reaches the right end.
        canvas.drawArc(80, 80, getWidth() - 80, getWidth() - 80, -180, rate, false, arcPaint);
    }

    public void setRate(float rate) {
        // invalidate schedules onDraw with the new sweep.
        this.rate = rate;
        invalidate();
    }
}
