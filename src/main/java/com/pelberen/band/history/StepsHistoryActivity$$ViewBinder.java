/*
 * Connects a StepsHistoryActivity to its layout. The bind call builds an unbinder whose
 * constructor looks up each view by id and stores it in the activity's matching field, then routes
 * clicks on the three tab views to the activity's single OnClick handler. Each lookup requires the
 * view to exist in the source, and each typed lookup also requires it to be of the given class.
 */
package com.pelberen.band.history;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pelberen.band.R;

public class StepsHistoryActivity$$ViewBinder<T extends StepsHistoryActivity> implements ViewBinder<T>{
	
	@Override
	public Unbinder bind(Finder finder, final T target, Object source) {
		return new ActivityUnbinder<>(target, finder, source);
	}
	
	public static class ActivityUnbinder<T extends StepsHistoryActivity> implements Unbinder{
		
		public ActivityUnbinder(final T target,Finder finder,Object source){
			target.tv_kcal=finder.findRequiredViewAsType(source, R.id.tv_kcal,"field 'tv_kcal'",TextView.class);
			target.tv_steps=finder.findRequiredViewAsType(source, R.id.tv_steps,"field 'tv_steps'",TextView.class);
			target.tv_km=finder.findRequiredViewAsType(source, R.id.tv_km,"field 'tv_km'",TextView.class);
			target.tv_history_date=finder.findRequiredViewAsType(source, R.id.tv_history_date,"field 'tv_history_date'",TextView.class);
			target.canvas=finder.findRequiredViewAsType(source, R.id.canvas,"field 'canvas'",DrawStepsView.class);
			
			// The tab bar is looked up only so that binding fails when it is absent; the result is
			// not stored.
			finder.findRequiredViewAsType(source, R.id.tabbar,"field 'tabbar'",LinearLayout.class);
			target.v_day=finder.findRequiredView(source, R.id.v_day, "field 'v_day'");
			target.v_month=finder.findRequiredView(source, R.id.v_month, "field 'v_month'");
			target.v_week=finder.findRequiredView(source, R.id.v_week, "field 'v_week'");
			target.ll_day=finder.findRequiredViewAsType(source, R.id.ll_day,"field 'll_day'",LinearLayout.class);
			target.ll_week=finder.findRequiredViewAsType(source, R.id.ll_week,"field 'll_week'",LinearLayout.class);
			target.ll_month=finder.findRequiredViewAsType(source, R.id.ll_month,"field 'll_month'",LinearLayout.class);

			// DebouncingOnClickListener filters rapid repeated clicks. All three tabs share one
			// handler, which tells them apart by view id.
			finder.findRequiredView(source, R.id.tab_day, "method 'OnClick'").setOnClickListener(new DebouncingOnClickListener(){
				@Override
				public void doClick(View view) {
					target.OnClick(view);
				}
			});
			finder.findRequiredView(source, R.id.tab_week, "method 'OnClick'").setOnClickListener(new DebouncingOnClickListener(){
				@Override
				public void doClick(View view) {
					target.OnClick(view);
				}
			});
			finder.findRequiredView(source, R.id.tab_month, "method 'OnClick'").setOnClickListener(new DebouncingOnClickListener(){
				@Override
				public void doClick(View view) {
					target.OnClick(view);
				}
			});
			
		}

		/**
		 * Releases nothing, so the bound fields keep pointing at their views after this returns.
		 */
		@Override
		public void unbind() {
		}
	}
}
