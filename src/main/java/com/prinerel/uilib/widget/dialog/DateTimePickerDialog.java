/*
 * Shows a date-and-time picker inside a SimpleDialog, where twelve step buttons each move one
 * field of a stored Date up or down by one unit. The constructor inflates the layout, hands it to
 * SimpleDialog, looks up the views and wires the buttons. After that, show() writes the stored
 * value into six read-only text fields and the title. Each button click rebuilds the value through
 * Calendar and re-renders it. The confirm button passes the current value to the registered
 * OnDateTimeSetListener.
 */
package com.prinerel.uilib.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.prinerel.mes.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期选择对话框。
 */
public class DateTimePickerDialog implements View.OnClickListener, View.OnFocusChangeListener {
	
	/**
	 * Read only by disableEdit; while false, show() turns off typing in all six fields, so the
	 * value changes only through the step buttons.
	 */
	private boolean editable = false;
	private Context context;
	private SimpleDialog dialog;
	
	private Button yearIncrementBtn;
	private EditText yearEdit;
	private Button yearDecrementBtn;
	private Button monthIncrementBtn;
	private EditText monthEdit;
	private Button monthDecrementBtn;
	private Button dayIncrementBtn;
	private EditText dayEdit;
	private Button dayDecrementBtn;

	private Button hourIncrementBtn;
	private EditText hourEdit;
	private Button hourDecrementBtn;
	private Button minuteIncrementBtn;
	private EditText minuteEdit;
	private Button minuteDecrementBtn;
	private Button secondIncrementBtn;
	private EditText secondEdit;
	private Button secondDecrementBtn;
	// 默认时间
	private Date date;
	
	/**
	 * Optional; when null, pressing the confirm button just closes the dialog.
	 */
	private OnDateTimeSetListener listener;
	
	 /**
	  * Starts from the current time. findComponent must run before initListener, because
	  * initListener calls methods on the button fields that findComponent fills.
	  */
	 public DateTimePickerDialog(Context context) {
		this.context = context;
		dialog = new SimpleDialog(context);
		date = new Date();
		
		View view = LayoutInflater.from(context).inflate(R.layout.datetime_picker, null);
		dialog.setView(view);
		
		findComponent(view);
		initListener();
	}
	 
	 /**
	  * Takes effect at the next show() or step click, since both read this field; a step click
	  * replaces the field with a new Date rather than changing the given object.
	  */
	 public void setDate(Date date) {
		 this.date=date;
	 }
	 
	 private void setEditable(boolean editable) {
		 this.editable = editable;
	 }
	
	/**
	 * Looks up six edit fields and twelve step buttons by id in the inflated layout; an id missing
	 * from the layout would leave a null field and make initListener throw.
	 */
	private void findComponent(View v) {
	    yearIncrementBtn = (Button)v.findViewById(R.id.datetimepicker_year_increment_btn);
	    yearEdit = (EditText)v.findViewById(R.id.datetimepicker_year_edit);
	    yearDecrementBtn = (Button)v.findViewById(R.id.datetimepicker_year_decrement_btn);
	    monthIncrementBtn = (Button)v.findViewById(R.id.datetimepicker_month_increment_btn);
	    monthEdit = (EditText)v.findViewById(R.id.datetimepicker_month_edit);
	    monthDecrementBtn = (Button)v.findViewById(R.id.datetimepicker_month_decrement_btn);
	    dayIncrementBtn = (Button)v.findViewById(R.id.datetimepicker_day_increment_btn);
	    dayEdit = (EditText)v.findViewById(R.id.datetimepicker_day_edit);
	    dayDecrementBtn = (Button)v.findViewById(R.id.datetimepicker_day_decrement_btn);
	    
	    hourIncrementBtn = (Button)v.findViewById(R.id.datetimepicker_hour_increment_btn);
	    hourEdit = (EditText)v.findViewById(R.id.datetimepicker_hour_edit);
	    hourDecrementBtn = (Button)v.findViewById(R.id.datetimepicker_hour_decrement_btn);
	    minuteIncrementBtn = (Button)v.findViewById(R.id.datetimepicker_minute_increment_btn);
	    minuteEdit = (EditText)v.findViewById(R.id.datetimepicker_minute_edit);
	    minuteDecrementBtn = (Button)v.findViewById(R.id.datetimepicker_minute_decrement_btn);
	    secondIncrementBtn = (Button)v.findViewById(R.id.datetimepicker_second_increment_btn);
	    secondEdit = (EditText)v.findViewById(R.id.datetimepicker_second_edit);
	    secondDecrementBtn = (Button)v.findViewById(R.id.datetimepicker_second_decrement_btn);
	}
	
	/**
	 * Sends every step button to this object's onClick, which tells them apart by view id; the
	 * edit fields get no listener here.
	 */
	private void initListener() {
		yearIncrementBtn.setOnClickListener(this);
		yearDecrementBtn.setOnClickListener(this);
		monthIncrementBtn.setOnClickListener(this);
		monthDecrementBtn.setOnClickListener(this);
		dayIncrementBtn.setOnClickListener(this);
		dayDecrementBtn.setOnClickListener(this);
		hourIncrementBtn.setOnClickListener(this);
		hourDecrementBtn.setOnClickListener(this);		
		minuteIncrementBtn.setOnClickListener(this);
		minuteDecrementBtn.setOnClickListener(this);
		secondIncrementBtn.setOnClickListener(this);
		secondDecrementBtn.setOnClickListener(this);
	}
	
	/**
	 * Reuses one SimpleDateFormat and switches its pattern per field, so every field shows a part
	 * of the same instant. Month uses a single M, so the fifth month shows as 5, while day, hour,
	 * minute and second are padded to two digits, e.g. 07. The last pattern writes the full value
	 * into the dialog title, so the title follows every step.
	 */
	private void renderDate(Date date ) {
		
		SimpleDateFormat format = new SimpleDateFormat("yyyy",Locale.CHINA);

		yearEdit.setText(format.format(date));
		
		format.applyLocalizedPattern("M");
		monthEdit.setText(format.format(date));

		format.applyLocalizedPattern("dd");
		dayEdit.setText(format.format(date));
		
		format.applyLocalizedPattern("HH");
		hourEdit.setText(format.format(date));
		
		format.applyLocalizedPattern("mm");
		minuteEdit.setText(format.format(date));
		
		format.applyLocalizedPattern("ss");
		secondEdit.setText(format.format(date));

		format.applyLocalizedPattern("yyyy-MM-dd HH:mm:ss");
		setTitle(format.format(date));
	}
	
	/**
	 * 设置标题。
	 * @param title
	 */
	public void setTitle(String title) {
		dialog.setTitle(title);
	}
	
	/**
	 * 注册时间设置监听器。
	 * 该监听器用户可获取意向框确定之后的时间。
	 * @param listener
	 */
	public void setOnDateTimeSetListener(OnDateTimeSetListener listener) {
		this.listener = listener;
	}
	
	/**
	 * 禁用时间编辑功能。
	 */
	private void disableEdit() {
		if (!editable) {
			yearEdit.setEnabled(false);  
			monthEdit.setEnabled(false); 
			dayEdit.setEnabled(false); 
			hourEdit.setEnabled(false); 
			minuteEdit.setEnabled(false); 
			secondEdit.setEnabled(false);
		}
	}
	 
	    /**
	     * Returns the number of days in a month given as 1 to 12. Rolling DAY_OF_MONTH back from
	     * day 1 wraps inside the same month instead of moving to the previous one, so April gives
	     * 30 and February of a leap year gives 29.
	     */
	    public int getMonthLastDay(int year, int month) {
	        Calendar calendar = Calendar.getInstance();// 获得一个日历
	        calendar.set(Calendar.YEAR, year);// 设置年份为被查询的年份
	        calendar.set(Calendar.MONTH, month - 1);// 设置月份：0--11（月份是从0开始的）
	        calendar.set(Calendar.DAY_OF_MONTH, 1);// 设置天数为第一天
	        calendar.roll(Calendar.DAY_OF_MONTH, -1);// 滚动日期至本月最后一天
	        int maxDate = calendar.get(Calendar.DAY_OF_MONTH);// 返回本月最后一天数量
	        return maxDate;
	    }
	 
	/**
	 * Refreshes the fields and title from date before showing, and registers the confirm button
	 * again on every call. The confirm callback reads the date field when pressed, so it sees
	 * every step made while the dialog was open; cancel passes null, so SimpleDialog only closes.
	 */
	public void show() {
		renderDate(date);
		disableEdit();
				
		dialog.setPositiveButton("确定", new SimpleDialog.OnButtonClickListener() {
			
			public void onClick(SimpleDialog dialog) {
				if (listener != null) {
					listener.onDateTimeSet(date);
				}
			}
		});
		dialog.setNegativeButton("取消", null);  
		
		dialog.show();
	}

	/**
	 * Works on a Calendar copy of date and uses add, which carries into larger fields: 59 seconds
	 * plus one becomes 00 of the next minute, and one month added to the 31st clamps to the last
	 * day of a shorter month.
	 */
	public void onClick(View v) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
				
		switch (v.getId()) {
			case R.id.datetimepicker_year_increment_btn:{
				c.add(Calendar.YEAR, +1);
				break;
			}
			case R.id.datetimepicker_year_decrement_btn:{
				c.add(Calendar.YEAR, -1);
				break;
			}
			case R.id.datetimepicker_month_increment_btn:{
				c.add(Calendar.MONTH, 1);
				break;
			}
			case R.id.datetimepicker_month_decrement_btn:{
				c.add(Calendar.MONTH, -1);
				break;
			}
			// DAY_OF_YEAR with add crosses year ends, so the last day of a year plus one becomes
			// the first day of the next year.
			case R.id.datetimepicker_day_increment_btn:{
				c.add(Calendar.DAY_OF_YEAR, 1);
				break;
			}
			case R.id.datetimepicker_day_decrement_btn:{
				c.add(Calendar.DAY_OF_YEAR, -1);
				break;
			}
			case R.id.datetimepicker_hour_increment_btn:{
				c.add(Calendar.HOUR_OF_DAY, 1);
				break;
			}
			case R.id.datetimepicker_hour_decrement_btn:{
				c.add(Calendar.HOUR_OF_DAY, -1);
				break;
			}
			case R.id.datetimepicker_minute_increment_btn:{
				c.add(Calendar.MINUTE, 1);
				break;
			}
			case R.id.datetimepicker_minute_decrement_btn:{
				c.add(Calendar.MINUTE, -1);
				break;
			}
			case R.id.datetimepicker_second_increment_btn:{
				c.add(Calendar.SECOND, 1);
				break;
			}
			case R.id.datetimepicker_second_decrement_btn:{
				c.add(Calendar.SECOND, -1);
				break;
			}
		}
		
		// An id that matches no case leaves the calendar unchanged, but the value is still stored
		// and re-rendered.
		date = c.getTime();
		renderDate(date);
	}
	
	public void onFocusChange(View v, boolean hasFocus) {
	}
	
	/**
	 * 日期选择监听器。
	 *
	 */
	public static interface OnDateTimeSetListener {
		
		/**
		 * 选择日期。
		 * @param date
		 */
		void onDateTimeSet(Date date);
	}
	

}
