/*
 * Shows planned against actual output per month as a two-line chart. onCreate loads once, and the
 * search button reloads after the user picks a begin month and an end month on the two labels.
 * loadHistoryData sends the chosen months as millisecond strings to service
 * LOAD_HISTORY_SERVICE_ID through loadServiceData. loadServiceData makes the request on a worker
 * thread and hands the JSON reply back on the handler's thread. The reply is parsed into a list of
 * maps, turned into arrays by createChartView and drawn by BaseQxt into conentLayout, replacing
 * the earlier chart.
 */
package com.prinerel.mes.ui.jihua;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinerel.mes.R;
import com.prinerel.mes.common.net.ServiceClient;
import com.prinerel.mes.ui.BaseQxt;
import com.prinerel.mes.ui.BaseUIActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.achartengine.chart.PointStyle;
import org.codehaus.jackson.map.ObjectMapper;

public class MonthOutputManagementChartActivity extends Activity implements View.OnClickListener{
	/**
	 * Service id passed to ServiceClient.requestData for the planned and actual history.
	 */
	public static final String LOAD_HISTORY_SERVICE_ID = "0000000005";
	// 布局
	private LinearLayout conentLayout;
	private Button searchBtn;
	private TextView beginTime;
	private TextView endTime;
	/**
	 * Both fields start null and are set to the current time only after the first loadHistoryData
	 * call in onCreate; after that, each pick replaces one of them with midnight on the first day
	 * of the chosen month.
	 */
	private Date beginDate;
	private Date endDate;
	protected Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.month_plan_management_output_chart_activity);
		
		this.conentLayout = (LinearLayout)this.findViewById(R.id.month_plan_management_output_chart_content_layout);
		
		// Runs before beginDate and endDate are assigned, so this first request carries no date
		// parameters.
		this.loadHistoryData();
		
		beginDate = new Date();
		// Both pickers open on the current month until a month has been chosen.
		endDate = new Date();
		
		this.searchBtn = (Button)this.findViewById(R.id.month_plan_management_output_chart_search_btn);
    	this.searchBtn.setOnClickListener(this);
    	
		this.beginTime = (TextView)this.findViewById(R.id.month_plan_management_output_chart_beginmonth_text);
		this.endTime = (TextView)this.findViewById(R.id.month_plan_management_output_chart_endmonth_text);
	
    	beginTime.setOnClickListener(this);
    	endTime.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.month_plan_management_output_chart_beginmonth_text:
			Calendar beginCalendar = Calendar.getInstance();
			beginCalendar.setTime(this.beginDate);
			new DatePickerDialog(this,
			new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					// monthOfYear is zero-based, so index 2 in year Y gives "Y年3月"; the day is
					// dropped, and parsing this text yields midnight on the first of that month in
					// the default time zone.
					String date =  String.valueOf(year)+"年"+String.valueOf(monthOfYear+1)+"月";
					try {
						// If parsing throws, beginDate keeps its previous value while the label
						// still shows the new text.
						beginDate = new SimpleDateFormat("yyyy年M月", Locale.CHINA).parse(date);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					beginTime.setText(date);
					
				}
			}, beginCalendar.get(Calendar.YEAR), // 传入年份
			beginCalendar.get(Calendar.MONTH), // 传入月份
			beginCalendar.get(Calendar.DAY_OF_MONTH) // 传入天数
			).show();
			break;
		case R.id.month_plan_management_output_chart_endmonth_text:
			Calendar endCalendar = Calendar.getInstance();
			endCalendar.setTime(this.endDate);
			new DatePickerDialog(this,
			new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					String date =  String.valueOf(year)+"年"+String.valueOf(monthOfYear+1)+"月";
					try {
						endDate = new SimpleDateFormat("yyyy年M月", Locale.CHINA).parse(date);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					endTime.setText(date);
					
				}
			}, endCalendar.get(Calendar.YEAR), // 传入年份
			endCalendar.get(Calendar.MONTH), // 传入月份
			endCalendar.get(Calendar.DAY_OF_MONTH) // 传入天数
			).show();
			break;
		case R.id.month_plan_management_output_chart_search_btn:
			// A search is refused with an alert when either label is empty; the order of the two
			// months is not checked.
			if(this.beginTime.getText()==null || this.beginTime.getText().equals("")){
				this.alert("开始月份不能为空！");
				break;
			}
			if(this.endTime.getText()==null || this.endTime.getText().equals("")){
				this.alert("结束月份不能为空！");
				break;
			}
			this.loadHistoryData();
			break;
		default:
			break;
		}
	}
	/**
	 * 读取历史产量和计划产量
	 */
	private void loadHistoryData(){
		Map<String,String> params = new HashMap<String,String>();
		// Unless both dates are set, the request goes out with an empty parameter map.
		if(beginDate!=null && endDate!=null){
			params.put("beginDate", String.valueOf(beginDate.getTime()));
			params.put("endDate", String.valueOf(endDate.getTime()));
		}
		loadServiceData(this,LOAD_HISTORY_SERVICE_ID, params,new BaseUIActivity.AfterLoadListener() {
			public void afterLoad(String result) {
				try {
					ObjectMapper mapper = new ObjectMapper();
					List dataList = mapper.readValue(result, List.class);
					// A parse failure is caught before the old views are removed, so the previous
					// chart stays; a failure inside createChartView leaves the layout empty.
					conentLayout.removeAllViews();
					conentLayout.addView(createChartView(dataList));
				} catch (Exception e) {
					Log.e("mes", String.valueOf(e));
				}
			}
		});
	}
	/**
	 * 生成图表View
	 * @param list
	 * @return
	 */
	private View createChartView(List list){
		// 最大的y轴值
		double maxyValue = 0;
		// the X values of all series
		double[] xInfo = new double[list.size()];
		// xLabels[i] labels x position i+1; an entry without a month gets an empty label.
		String[] xLabels = new String[list.size()];
		// iterate values to set different X values
		int count = 1;
		// the Y values of the plan (计划量)
		double[] plannedValues = new double[list.size()];
		// the Y values of the actual amounts (实际量)
		double[] actualValues = new double[list.size()];
		List x = new ArrayList();
		List y = new ArrayList();
		// Entry i becomes x = i+1; a missing or blank plannedValue or actualValue counts as 0, and
		// text that is not a number throws NumberFormatException, which afterLoad catches and
		// logs.
		for (int i=0; i<list.size();i++) {
			Map<String,String> map = (Map<String,String>)list.get(i);
			if(map.get("plannedValue")!=null && !map.get("plannedValue").trim().equals(""))
				plannedValues[i]=Double.parseDouble(map.get("plannedValue").toString());
			else
				plannedValues[i]=0.00;
			if(map.get("actualValue")!=null && !map.get("actualValue").trim().equals(""))
				actualValues[i]=Double.parseDouble(map.get("actualValue").toString());
			else
				actualValues[i]=0.00;
			if(plannedValues[i]>maxyValue)
				maxyValue = plannedValues[i];
			if(actualValues[i]>maxyValue)
				maxyValue = actualValues[i];
			if(map.get("month")!=null){
				xLabels[i]=map.get("month").toString();
			}else{
				xLabels[i]="";
			}
			xInfo[i]=count;
			count++;
		}
		// Pads the y range one eighth above the highest value of either series, so a maximum of
		// 800 gives 900; if every value is zero it stays 0.
		maxyValue = maxyValue+maxyValue/8;
		
		// x holds one shared array of positions for both series, and y holds the planned series
		// before the actual one, matching the order of titles, colors and styles.
		x.add(xInfo);
		y.add(plannedValues);
		y.add(actualValues);
		// 曲线的名称
		String[] titles = new String[]{"计划量","实际量"};
		// 曲线的颜色
		int[] colors = new int[]{Color.GREEN,Color.BLUE};
		// 曲线每点样式
		PointStyle[] styles = new PointStyle[]{PointStyle.CIRCLE, PointStyle.SQUARE};
		// 创建曲线对象
		BaseQxt base = new BaseQxt(
				titles,xLabels, 
				maxyValue,count, 
				x, 
				y, 
				"时间","数值", 
				colors, 
				"", 
				styles);
		// count ends one past the last x position, so for three entries BaseQxt receives 4.
		return base.creatLine(this);
	}
	
	protected void alert(String message){
		new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage(message)
			.show();
	}
	/**
	 * Returns as soon as the thread starts, and each call starts a new thread, so overlapping
	 * searches can deliver replies in any order; the chart drawn by the last reply to arrive is
	 * the one that stays.
	 */
	protected void loadServiceData(final Context context, final String serviceId, final Map<String, String> params,final BaseUIActivity.AfterLoadListener listener){
		
		new Thread(){
			public void run(){
				// The request runs on this thread; the listener runs inside the posted Runnable on
				// the handler's thread, so afterLoad can touch views. A failed request is logged
				// and afterLoad gets null.
				String reply = null;
				try {
					ServiceClient client = new ServiceClient(context);
					reply = client.requestData(serviceId,params);
				} catch (Exception e) {
					Log.e("mes", String.valueOf(e));
				}
				final String result = reply;
				handler.post(new Runnable(){
					public void run(){
						listener.afterLoad(result);
					}
				});
			}
		}.start();
		
	}
}
