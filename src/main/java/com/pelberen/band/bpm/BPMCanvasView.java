/*
 * Draws a half-circle gauge: a thin background arc labelled 0 to 200, with a thick gradient arc
 * over it whose sweep in degrees is rate. setRate stores the value and invalidates the view, so
 * each change redraws everything. Both arcs use the view's width for their bounding height as
 * well, so the gauge is sized by width.
 */
package com.pelberen.band.bpm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.pelberen.band.R;

public class BPMCanvasView extends RelativeLayout {
    public SweepGradient gradient = null;
    public float rate = 0;

    public BPMCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A RelativeLayout skips onDraw by default; this call turns drawing back on.
        setWillNotDraw(false);
    }


    @Override
    public void onDraw(Canvas canvas) {
        Paint gPaint = new Paint();
        gPaint.setColor(getResources().getColor(R.color.half_white));
        gPaint.setStrokeWidth(5f);
        gPaint.setStyle(Paint.Style.STROKE);
        int gmargin = 50;
        // Starting at 0 degrees with a sweep of -180 runs counter-clockwise over the top, from the
        // right end to the left end.
        canvas.drawArc(gmargin, gmargin, getWidth() - gmargin, getWidth() - gmargin, 0, -180, false, gPaint);
        gPaint.setStrokeWidth(1);
        gPaint.setStyle(Paint.Style.FILL);
        gPaint.setTextSize(getResources().getDimension(R.dimen.font_black_tips));
        canvas.drawText("0", 20, getHeight(), gPaint);
        canvas.drawText("100", getWidth() / 2, 20, gPaint);
        canvas.drawText("200", getWidth() - gmargin, getHeight(), gPaint);
        canvas.drawText("50", 120, getHeight() / 2 - 50, gPaint);
        canvas.drawText("150", getWidth() - 150, getHeight() / 2 - 50, gPaint);

        //设置圆弧的颜色范围
        gradient = new SweepGradient(canvas.getWidth() / 2 - 40, canvas.getWidth() / 2 - 40,
                new int[]{getResources().getColor(R.color.color_bpm_arc), Color.YELLOW}, null);

        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.color_bpm_arc));
        paint.setStrokeWidth(40f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setShader(gradient);
        paint.setStrokeCap(Paint.Cap.ROUND);
        int margin = 80;
        // Starts at -180, the left end, and sweeps clockwise by rate degrees, so BPMActivity's
        // range of 0 to 180 fills the arc toward the right. Example: a rate of 90 reaches the top,
        // under the "100" label.
        canvas.drawArc(margin, margin, getWidth() - margin, getWidth() - margin, -180, rate, false, paint);
    }

    public void setRate(float r) {
        rate = r;
        this.invalidate();
    }
}
