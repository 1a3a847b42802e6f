/*
 * Draws one vertical bar per entry of barHeights, spaced evenly across the view and rising from
 * the bottom edge, with optional full-height guide lines behind each bar.
 */
package com.pelberen.band.history;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelberen.band.R;

public class DrawStepsView extends View{

	public DrawStepsView(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.setWillNotDraw(false);
	}
	
	public int[] barHeights;
	public int strokeWidth;
	public boolean showGuides;

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Paint paint=new Paint();
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(getResources().getColor(R.color.slave_orange));

		// Dividing by length+1 leaves a gap at both ends: 7 bars on a 400-pixel view give spacing
		// 57, so bars stand at x=57 through x=399. barHeights must be set before the first draw.
		int spacing=getWidth()/(barHeights.length+1);

		Paint dash=new Paint();
		dash.setColor(0x44000000);
		dash.setStrokeWidth(2f);
		for(int i=0;i<barHeights.length;i++){
			if(showGuides){
				canvas.drawLine(spacing+i*spacing, getHeight(), spacing+i*spacing, 0, dash);
			}
			canvas.drawLine(spacing+i*spacing, getHeight(), spacing+i*spacing, getHeight()-barHeights[i], paint);
		}
	}
}
