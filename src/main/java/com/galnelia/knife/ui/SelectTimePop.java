/*
 * Date or date-time picker popup built from five WheelView columns: year, month, day, hour and
 * minute. The constructor inflates the layout, sets the wheels to the current date and time, and
 * shows itself at the bottom at once. Changing year or month rebuilds the day wheel for that
 * month. Submit formats the selected wheel indices as a digit string, passes it to the
 * OnValueListener and dismisses; cancel only dismisses.
 */
package com.galnelia.knife.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.galnelia.knife.R;
import com.galnelia.knife.wheelView.NumericWheelAdapter;
import com.galnelia.knife.wheelView.OnWheelChangedListener;
import com.galnelia.knife.wheelView.WheelView;

import java.util.Calendar;

public class SelectTimePop extends PopupWindow {
	private WheelView year;
	private WheelView month;
	private WheelView day;
	private WheelView hour;
	private WheelView mins;
	private Activity mContext;
	/**
	 * Index 0 of the year wheel stands for minYear. Wheel indices are converted to years by
	 * adding minYear.
	 */
	private int minYear = 1950; 
	/**
	 * Only two strings are checked, ignoring case: "yyyy-MM-dd" hides the hour and minute wheels,
	 * and "yyyy-MM-dd HH:mm" adds hour and minute to the result. Any other value shows all wheels
	 * but returns the date part only.
	 */
	private String format = "yyyy-MM-dd";//yyyy-MM-dd HH:mm
	private OnValueListener listener;
	
	
	public SelectTimePop(Activity context,String format) {
		super(context);
		this.mContext = context;
		this.format = format;
		// getDataPick must come first, because it finds the wheels that initDate then fills.
		View view = getDataPick();
		initDate();
		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		// A fully transparent background, so only the inflated layout is visible.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);
		this.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		this.update();
	}
	private void initDate(){
		Calendar c = Calendar.getInstance();
		int curYear = c.get(Calendar.YEAR);
		int curMonth = c.get(Calendar.MONTH) + 1;//通过Calendar算出的月数要+1   
		int curDate = c.get(Calendar.DAY_OF_MONTH);
		initYear(curYear);
		initMonth();
		// The number of days starts from the current year and month and follows the chosen ones.
		initDay(curYear,curMonth);
		initHour();
		initMins();
		
		year.setCurrentItem(curYear - minYear);
		month.setCurrentItem(curMonth - 1);
		day.setCurrentItem(curDate - 1);
		// The hour and minute adapters start at 0, so the index equals the value itself.
		hour.setCurrentItem(c.get(Calendar.HOUR_OF_DAY));
		mins.setCurrentItem(c.get(Calendar.MINUTE));
		
		OnWheelChangedListener dayListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Year and month are read from the wheels, not from oldValue and newValue, so one
				// listener serves both wheels.
				int y = year.getCurrentItem() + minYear;
				int m = month.getCurrentItem() + 1;
				// Example: on the 31st (index 30), switching the month to 4 makes getDay return
				// 30, so the day is clamped to index 29, the 30th.
				initDay(y, m);
				// A day past the end of the month becomes its last day.
				day.setCurrentItem(Math.min(day.getCurrentItem(), getDay(y, m) - 1));
			}
		};
		year.setOnChangedListener(dayListener);
		month.setOnChangedListener(dayListener);
	}
	private View getDataPick() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.pop_select_time, null);
		year = (WheelView) view.findViewById(R.id.year);
		month = (WheelView) view.findViewById(R.id.month);
		day = (WheelView) view.findViewById(R.id.day);
		hour = (WheelView) view.findViewById(R.id.hour);
		mins = (WheelView) view.findViewById(R.id.mins);
		
		Button buttonSubmit = (Button) view.findViewById(R.id.submit);
		if("yyyy-MM-dd".equalsIgnoreCase(format)){
			hour.setVisibility(View.GONE);
			mins.setVisibility(View.GONE);
		}
		buttonSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// listener is not null-checked, so setOnValueListener must be called before submit
				// is pressed.
				listener.onValue(getCheckTimeVal());
				SelectTimePop.this.dismiss();
			}
		});
		Button buttonCancel = (Button) view.findViewById(R.id.cancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectTimePop.this.dismiss();
			}
		});
		return view;
	}
	
	private String getCheckTimeVal(){
		// The index and minYear are added as ints before the empty string turns the sum into text.
		// The result has no separators. Example: month index 2 and day index 8 append "03" and
		// "09" after the four-digit year; in date-time mode hour 7 and minute 30 add "0730".
		String rq =  year.getCurrentItem()+minYear+"";
        int m = month.getCurrentItem()+1;
        if(m<10){
        	rq+="0"+m;
        }else{
        	rq+=m;
        }
        int d = day.getCurrentItem()+1;
        if(d<10){
        	rq+="0"+d;
        }else{
        	rq+=d;
        }
        if("yyyy-MM-dd HH:mm".equalsIgnoreCase(format)){
	        int h = hour.getCurrentItem();
	        if(h<10){
	        	rq+="0"+h;
	        }else{
	        	rq+=h;
	        }
	        int min = mins.getCurrentItem();
	        if(min<10){
	        	rq+="0"+min;
	        }else{
	        	rq+=min;
	        }
        }
        return rq;
	}
	
	/**
	 * Any year divisible by 4 counts as a leap year. Example: month 2 gives 29 when year % 4 == 0,
	 * otherwise 28; months 4, 6, 9 and 11 fall to the default of 30.
	 */
	private int getDay(int year, int month) {
		int day = 30;
		boolean isLeapYear = false;
		switch (year % 4) {
		case 0:
			isLeapYear = true;
			break;
		default:
			isLeapYear = false;
			break;
		}
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			day = 31;
			break;
		case 2:
			day = isLeapYear ? 29 : 28;
			break;
		default:
			day = 30;
			break;
		}
		return day;
	}
	private void initYear(int curYear){
		// The year wheel runs from minYear to 20 years past the current year.
		NumericWheelAdapter numericWheelAdapter=new NumericWheelAdapter(mContext, minYear, curYear+20);
		numericWheelAdapter.setLabel(" 年");
		year.setViewAdapter(numericWheelAdapter);
	}
	private void initMonth(){
		NumericWheelAdapter numericWheelAdapter=new NumericWheelAdapter(mContext, 1, 12, "%02d");
		numericWheelAdapter.setLabel(" 月");
		month.setViewAdapter(numericWheelAdapter);
		// A cyclic wheel wraps around, so scrolling past 12 returns to 01.
		month.setCyclic(true);
	}
	private void initDay(int yearValue,int monthValue){
		// The day count comes from getDay, and the dayListener replaces this adapter whenever year
		// or month changes.
		NumericWheelAdapter numericWheelAdapter=new NumericWheelAdapter(mContext, 1, getDay(yearValue, monthValue), "%02d");
		numericWheelAdapter.setLabel(" 日");
		day.setViewAdapter(numericWheelAdapter);
		day.setCyclic(true);
	}
	private void initHour(){
		NumericWheelAdapter numericWheelAdapter=new NumericWheelAdapter(mContext, 0, 23, "%02d");
		numericWheelAdapter.setLabel(" 时");
		hour.setViewAdapter(numericWheelAdapter);
		hour.setCyclic(true);
	}
	private void initMins(){
		NumericWheelAdapter numericWheelAdapter=new NumericWheelAdapter(mContext, 0, 59, "%02d");
		numericWheelAdapter.setLabel(" 分");
		mins.setViewAdapter(numericWheelAdapter);
		mins.setCyclic(true);
	}
	/**
	 * Only one listener is held; a later call replaces the earlier one.
	 */
	public void setOnValueListener(OnValueListener l){
		listener = l;
	}
	public interface OnValueListener{
		public void onValue(String value);
	}
}
