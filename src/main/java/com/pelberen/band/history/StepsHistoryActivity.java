/*
 * Shows the current device's step history as a day, week or month chart, together with total
 * steps, calories and distance. Each tab switches which indicator and label row is visible and
 * queries stored step records from a midnight start to the end of the period. It then folds those
 * records into one value per hour or day and passes the array to drawChart, which scales it into
 * bar heights on the chart view. init opens on the day view, and the views must already be bound
 * before any of this runs.
 */
package com.pelberen.band.history;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import app.base.BaseActivity;


import com.pelberen.band.R;
import com.pelberen.band.ble.BleServie;
import com.pelberen.band.data.DataBase;
import com.pelberen.band.data.StepsModel;
import com.pelberen.band.data.UserData;

import java.util.Calendar;
import java.util.List;

public class StepsHistoryActivity extends BaseActivity{

	@BindView(R.id.tv_steps)public TextView tv_steps;
	@BindView(R.id.tv_kcal)public TextView tv_kcal;
	@BindView(R.id.tv_km)public TextView tv_km;
	@BindView(R.id.tv_history_date)public TextView tv_history_date;
	@BindView(R.id.canvas)public DrawStepsView canvas;
	@BindView(R.id.v_day)public View v_day;
	@BindView(R.id.v_month)public View v_month;
	@BindView(R.id.v_week)public View v_week;
	@BindView(R.id.ll_day)public LinearLayout ll_day;
	@BindView(R.id.ll_week)public LinearLayout ll_week;
	@BindView(R.id.ll_month)public LinearLayout ll_month;
	/**
	 * Each tab rewrites the shared totals and chart, so switching tabs replaces whatever the
	 * previous tab showed.
	 */
	@OnClick({R.id.tab_day,R.id.tab_week,R.id.tab_month})public void OnClick(View view){
		switch(view.getId()){
		case R.id.tab_day:
			showDay();
			break;
		case R.id.tab_week:{
			v_day.setVisibility(View.GONE);
			v_week.setVisibility(View.VISIBLE);
			v_month.setVisibility(View.GONE);
			ll_day.setVisibility(View.GONE);
			ll_week.setVisibility(View.VISIBLE);
			ll_month.setVisibility(View.GONE);
			tv_history_date.setVisibility(View.INVISIBLE);
			
			//获得一周哪天
			Calendar calendar=Calendar.getInstance();
			// Calendar numbers Sunday as 1, so stepping back days-1 lands on this week's Sunday.
			// On a Wednesday (4), it goes back 3 days.
			int days=calendar.get(Calendar.DAY_OF_WEEK);
			calendar.add(Calendar.DAY_OF_MONTH,-(days-1));
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			
			long begin=calendar.getTimeInMillis();
			int[] datas=new int[7];
			String device=UserData.getInstance().getDevice();
			// Records are matched from Sunday midnight through seven days later. The device id is
			// escaped before it is placed inside the quoted literal.
			List<StepsModel> list=DataBase.query(StepsModel.class, "where mac = '"+escapeSql(device)+"' and state <=5 and recvTime >= "+begin+" and recvTime <= "+(begin+86400000*7L)+" order by recvTime");
			for(int i=0;i<list.size();i++){
				// The number of whole days since Sunday midnight chooses the slot, so a record 30
				// hours in lands at index 1.
				int index=(int)((list.get(i).getRecvTime()-begin)/86400000L);
				// Keeps the largest reading for each day, so a day's entry is its highest stored
				// count rather than a sum of readings.
				datas[index]=datas[index]>list.get(i).getSteps()?datas[index]:list.get(i).getSteps();
			}
			int steps=datas[0]+datas[1]+datas[2]+datas[3]+datas[4]+datas[5]+datas[6];
			tv_steps.setText(steps+"");
			tv_kcal.setText(BleServie.formatCalories(steps));
			tv_km.setText(BleServie.formatDistance(steps));
			// A stroke width of 30 is above 10, so the week chart also draws guide lines.
			drawChart(datas,30, userData.getTargetSteps());

			TextView tv_time1=findViewById(R.id.tv_week_1);
			TextView tv_time2=findViewById(R.id.tv_week_2);
			TextView tv_time3=findViewById(R.id.tv_week_3);
			TextView tv_time4=findViewById(R.id.tv_week_4);
			TextView tv_time5=findViewById(R.id.tv_week_5);
			TextView tv_time6=findViewById(R.id.tv_week_6);
			TextView tv_time7=findViewById(R.id.tv_week_7);

			// calendar still holds Sunday here. Each add below moves it one day on, so the seven
			// labels run from Sunday to Saturday, each with month/day above the weekday name.
			tv_time1.setText(new StringBuilder("").append(calendar.get(Calendar.MONTH)+1).append("/").append(calendar.get(Calendar.DAY_OF_MONTH)).append("\n").append(getString(R.string.week_sun)).toString());
			calendar.add(Calendar.DAY_OF_YEAR, 1);
			tv_time2.setText((calendar.get(Calendar.MONTH)+1)+"/"+calendar.get(Calendar.DAY_OF_MONTH)+"\n"+getString(R.string.week_mon));
			calendar.add(Calendar.DAY_OF_YEAR, 1);
			tv_time3.setText((calendar.get(Calendar.MONTH)+1)+"/"+calendar.get(Calendar.DAY_OF_MONTH)+"\n"+getString(R.string.week_tue));
			calendar.add(Calendar.DAY_OF_YEAR, 1);
			tv_time4.setText((calendar.get(Calendar.MONTH)+1)+"/"+calendar.get(Calendar.DAY_OF_MONTH)+"\n"+getString(R.string.week_wed));
			calendar.add(Calendar.DAY_OF_YEAR, 1);
			tv_time5.setText((calendar.get(Calendar.MONTH)+1)+"/"+calendar.get(Calendar.DAY_OF_MONTH)+"\n"+getString(R.string.week_thu));
			calendar.add(Calendar.DAY_OF_YEAR, 1);
			tv_time6.setText((calendar.get(Calendar.MONTH)+1)+"/"+calendar.get(Calendar.DAY_OF_MONTH)+"\n"+getString(R.string.week_fri));
			calendar.add(Calendar.DAY_OF_YEAR, 1);
			tv_time7.setText((calendar.get(Calendar.MONTH)+1)+"/"+calendar.get(Calendar.DAY_OF_MONTH)+"\n"+getString(R.string.week_sat));
			break;
			}
		case R.id.tab_month:{
			v_day.setVisibility(View.GONE);
			v_week.setVisibility(View.GONE);
			v_month.setVisibility(View.VISIBLE);
			ll_day.setVisibility(View.GONE);
			ll_week.setVisibility(View.GONE);
			ll_month.setVisibility(View.VISIBLE);
			tv_history_date.setVisibility(View.INVISIBLE);
			
			Calendar calendar=Calendar.getInstance();
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.HOUR_OF_DAY,0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);

			// The month now starts at its first day at midnight, and days is that month's length,
			// from 28 to 31.
			int days=calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			long begin=calendar.getTimeInMillis();
			int[] datas=new int[days];
			String device=UserData.getInstance().getDevice();
			List<StepsModel> list=DataBase.query(StepsModel.class, "where mac='"+escapeSql(device)+"' and state <=5 and recvTime >= "+begin+" and recvTime <= "+(begin+86400000*(long)days)+" order by recvTime");
			for(int i=0;i<list.size();i++){
				// Uses the same whole-day indexing as the week view, counted from the first of the
				// month.
				int idx=(int)((list.get(i).getRecvTime()-begin)/86400000L);
				datas[idx]=datas[idx]>list.get(i).getSteps()?datas[idx]:list.get(i).getSteps();
			}
			int steps=0;
			for(int i=0;i<datas.length;i++){
				steps+=datas[i];
			}
			tv_steps.setText(steps+"");
			tv_kcal.setText(BleServie.formatCalories(steps));
			tv_km.setText(BleServie.formatDistance(steps));
			drawChart(datas,3, userData.getTargetSteps());

			TextView tv_time1=findViewById(R.id.tv_month_1);
			TextView tv_time2=findViewById(R.id.tv_month_2);
			TextView tv_time3=findViewById(R.id.tv_month_3);
			TextView tv_time4=findViewById(R.id.tv_month_4);
			TextView tv_time5=findViewById(R.id.tv_month_5);
			TextView tv_time6=findViewById(R.id.tv_month_6);
			TextView tv_time7=findViewById(R.id.tv_month_7);
			TextView tv_time8=findViewById(R.id.tv_month_8);
			
			// Label step: eight labels span seven steps. A 31-day month gives 4, so labels fall on
			// days 1, 5, 9, 13, 17, 21 and 25.
			int offset=days/7;
			tv_time1.setText(new StringBuilder("").append(calendar.get(Calendar.MONTH)+1).append("/").append(String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH))).toString());
			calendar.add(Calendar.DAY_OF_YEAR, offset);
			tv_time2.setText((calendar.get(Calendar.MONTH)+1)+"/"+String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH)));
			calendar.add(Calendar.DAY_OF_YEAR, offset);
			tv_time3.setText((calendar.get(Calendar.MONTH)+1)+"/"+String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH)));
			calendar.add(Calendar.DAY_OF_YEAR, offset);
			tv_time4.setText((calendar.get(Calendar.MONTH)+1)+"/"+String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH)));
			calendar.add(Calendar.DAY_OF_YEAR, offset);
			tv_time5.setText((calendar.get(Calendar.MONTH)+1)+"/"+String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH)));
			calendar.add(Calendar.DAY_OF_YEAR, offset);
			tv_time6.setText((calendar.get(Calendar.MONTH)+1)+"/"+String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH)));
			calendar.add(Calendar.DAY_OF_YEAR, offset);
			tv_time7.setText((calendar.get(Calendar.MONTH)+1)+"/"+String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH)));
			// The last label is pinned to the month's final day instead of taking one more step,
			// so a 31-day month ends on 31 rather than 29.
			calendar.set(Calendar.DAY_OF_MONTH, days);
			tv_time8.setText((calendar.get(Calendar.MONTH)+1)+"/"+String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH)));
			break;
			}
		}
	}
	
	public final void drawChart(int[]src,int strokeWidth, int target) {
		// Guides appear only for strokes wider than 10, which among these callers means only the
		// week chart.
		canvas.showGuides = strokeWidth>10;
		canvas.invalidate();

		// The target step count maps to this many pixels. With a 500-pixel dimension and a target
		// of 10000, 2500 steps become a 125-pixel bar, and values above the target give bars
		// taller than the dimension.
		float dimen = canvas.getResources().getDimensionPixelSize(R.dimen._250dp);

		canvas.barHeights = new int[src.length];
		for(int i = 0; i<src.length; i++){
			canvas.barHeights[i] = (int) (src[i] *(dimen/target));
		}
		canvas.strokeWidth = strokeWidth;
		canvas.invalidate();
	}
	
	public final void showDay(){
		v_day.setVisibility(View.VISIBLE);
		v_week.setVisibility(View.GONE);
		v_month.setVisibility(View.GONE);
		ll_day.setVisibility(View.VISIBLE);
		ll_week.setVisibility(View.GONE);
		ll_month.setVisibility(View.GONE);
		tv_history_date.setVisibility(View.VISIBLE);

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		long begin = calendar.getTimeInMillis();
		String device = UserData.getInstance().getDevice();
		List<StepsModel> list = DataBase.query(StepsModel.class, "where mac = '" + escapeSql(device) + "' "
				+ "and state <=5 and recvTime >= " + begin + " and recvTime <= " + (begin + 86400000) + " order by recvTime");
		int[] datas = new int[24];
		for(int i = 0;i<list.size();i++){
			// The number of whole hours since midnight chooses the slot, so a record at 14:20
			// lands at index 14. Because the query orders by recvTime, the last record in an hour
			// overwrites the earlier ones.
			int idx = (int) ((list.get(i).getRecvTime() - begin) / 3600000);
			datas[idx] = list.get(i).getSteps();
		}

		// stored values are running totals; turn them into per-hour steps
		int total = datas[0];
		// h_steps is the baseline subtracted from each hour, while total tracks the highest
		// running total seen, which becomes the day's figure. Hour 0 keeps its raw value.
		int h_steps = total;
		for(int i = 1; i<datas.length; i++){
			int actual_steps=datas[i];
			// Example: hour 0 holds 0 and hours 1, 2 and 3 hold 1200, 0 and 1500. Hour 1 becomes
			// 1200, and hour 2 becomes -1200 and is clamped to 0. Hour 3 becomes 300, because the
			// baseline stayed at 1200.
			datas[i] -= h_steps;
			if(actual_steps>total){
				total = actual_steps;
			}
			// An hour without records keeps the last total as the next hour's baseline.
			if(actual_steps>0){
				h_steps = actual_steps;
			}
			if(datas[i] < 0){
				datas[i] = 0;
			}
		}
		tv_steps.setText(total+"");
		tv_kcal.setText(BleServie.formatCalories(total));
		tv_km.setText(BleServie.formatDistance(total));
		drawChart(datas, 3, userData.getTargetSteps());
		// The calendar still holds today, so the heading shows today's month and day.
		tv_history_date.setText(String.format(getString(R.string.str_history_date),
				calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
	}

	private static String escapeSql(String value){
		// Doubling single quotes keeps the device id inside its quoted literal in the where
		// clause. A null value is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}
	
	@Override
	public void init() {
		setToolbarTitle(R.string.title_steps_history);
		// The screen opens on the day tab.
		showDay();
	}

	@Override
	public int getResourceId() {
		// This layout must contain every id that the binder requires.
		return R.layout.activity_his_steps;
	}

}
