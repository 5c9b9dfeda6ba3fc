/*
 * Draws a line chart of planned against actual values per month over a month range the user picks.
 * Tapping either month text opens a date picker that stores the first day of the chosen month in
 * beginDate or endDate and shows it as text. The search button checks both texts, then
 * loadHistoryData sends both dates as epoch milliseconds to service 0000000006 through
 * loadServiceData. createChartView turns the reply list into two series and hands them to BaseQxt,
 * whose view replaces whatever the content layout held.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinerel.mes.R;
import com.prinerel.mes.common.net.ServiceClient;
import com.prinerel.mes.ui.BaseQxt;
import com.prinerel.mes.ui.BaseUIActivity.AfterLoadListener;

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

/**
 * 月计划管理进尺统计
 */
public class MonthFootageManagementChartActivity extends Activity implements OnClickListener {

	
	private LinearLayout conentLayout;
	/**
	 * Both start at the current time and change only when a month is picked; each picker opens on
	 * its own value.
	 */
	private Date beginDate = new Date();
	private Date endDate = new Date();
	private TextView beginTime;
	private TextView endTime;
	private Button searchBtn;
	protected Handler handler = new Handler();
	public static final String LOAD_HISTORY_SERVICE_ID = "0000000006";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.month_plan_management_footage_chart_activity);
		conentLayout = (LinearLayout) findViewById(R.id.month_plan_management_footage_chart_content_layout);
		searchBtn = (Button) findViewById(R.id.month_plan_management_footage_chart_search_btn);
		searchBtn.setOnClickListener(this);
		beginTime = (TextView) findViewById(R.id.month_plan_management_footage_chart_beginmonth_text);
		endTime = (TextView) findViewById(R.id.month_plan_management_footage_chart_endmonth_text);
		beginTime.setOnClickListener(this);
		endTime.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.month_plan_management_footage_chart_search_btn:
			// Search runs only when both month texts are non-empty; the begin month is checked
			// first, so with both missing only its alert shows.
			if (beginTime.getText() == null || beginTime.getText().equals("")) {
				alert("开始月份不能为空！");
			} else if (endTime.getText() == null || endTime.getText().equals("")) {
				alert("结束月份不能为空！");
			} else {
				loadHistoryData();
			}
			break;
		case R.id.month_plan_management_footage_chart_beginmonth_text:
			Calendar beginCalendar = Calendar.getInstance();
			beginCalendar.setTime(beginDate);
			new DatePickerDialog(MonthFootageManagementChartActivity.this,
					new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// The picked day is dropped: year Y and monthOfYear 2 give "Y年3月",
							// which parses to midnight on the first day of that month in the
							// default time zone.
							String dateString = String.valueOf(year) + "年"
									+ String.valueOf(monthOfYear + 1)
									+ "月";
							try {
								beginDate = new SimpleDateFormat("yyyy年M月",
										Locale.CHINA).parse(dateString);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							beginTime.setText(dateString);
							
						}
					}, beginCalendar.get(Calendar.YEAR), beginCalendar.get(Calendar.MONTH), beginCalendar
							.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.month_plan_management_footage_chart_endmonth_text:
			Calendar endCalendar = Calendar.getInstance();
			endCalendar.setTime(endDate);
			new DatePickerDialog(MonthFootageManagementChartActivity.this,
					new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							String dateString = String.valueOf(year) + "年"
									+ String.valueOf(monthOfYear + 1)
									+ "月";
							
							try {
								endDate = new SimpleDateFormat("yyyy年M月",
										Locale.CHINA).parse(dateString);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							endTime.setText(dateString);
							
						}
					}, endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar
							.get(Calendar.DAY_OF_MONTH)).show();
			break;
		default:
			break;
		}
	}

	private void loadHistoryData() {
		Map<String, String> params = new HashMap<String, String>();
		// Each bound is the first instant of its month, so the end bound is the start of the end
		// month.
		params.put("beginDate", String.valueOf(beginDate.getTime()));
		params.put("endDate", String.valueOf(endDate.getTime()));
		loadServiceData(MonthFootageManagementChartActivity.this,
				LOAD_HISTORY_SERVICE_ID, params, new AfterLoadListener() {
					@Override
					public void afterLoad(String result) {
						try {
							ObjectMapper objectMapper = new ObjectMapper();
							List dataList = objectMapper.readValue(result,
									List.class);
							// Clearing runs after a successful parse but before createChartView,
							// so a reply that fails to parse keeps the old chart, while a failure
							// inside createChartView, such as a non-numeric value, leaves the area
							// empty.
							conentLayout.removeAllViews();
							conentLayout
									.addView(createChartView(dataList));
						} catch (Exception e) {
							Log.e("mes",
									String.valueOf(e));
						}
					}
				});
	}
	/**
	 * Row i becomes point i+1 on the x axis, labeled with its month value or with empty text; a
	 * null or blank planned or actual value counts as 0.
	 */
	private View createChartView(List dataList) {
		double maxValue = 0d;
		double[] xInfo = new double[dataList.size()];
		String[] xLabels = new String[dataList.size()];
		int count = 1;
		double[] plannedValues = new double[dataList.size()]; // 计划量
		double[] actualValues = new double[dataList.size()]; // 实际量
		List x = new ArrayList();
		List y = new ArrayList();
		for (int i = 0; i < dataList.size(); i++) {
			Map<String,String> map=	(Map<String,String>)dataList.get(i);
			if (map.get("plannedValue") == null || map.get("plannedValue").trim().equals("")) {
				plannedValues[i] = 0.0d;
			} else {
				plannedValues[i] = Double.parseDouble(map.get("plannedValue").toString());
			}
			if (map.get("actualValue") == null || map.get("actualValue").trim().equals("")) {
				actualValues[i] = 0.0d;
			} else {
				actualValues[i] = Double.parseDouble(map.get("actualValue").toString());
			}
			if(plannedValues[i] > maxValue)
				maxValue = plannedValues[i];
			if(actualValues[i] > maxValue)
				maxValue = actualValues[i];
			if (map.get("month") != null) {
				xLabels[i] = map.get("month").toString();
			} else {
				xLabels[i] = "";
			}
			// After the loop count is the row count plus one, and that value goes to BaseQxt; an
			// empty list gives empty arrays, count 1 and a maximum of 0.
			xInfo[i] = count;
			count++;
		}
		// The y maximum gets one eighth of headroom: a highest value of 80 gives 90.
		maxValue = maxValue + maxValue / 8;
		x.add(xInfo);
		y.add(plannedValues);
		y.add(actualValues);
		// Titles, colors and point styles are in series order, so the planned series is green with
		// circles and the actual series blue with squares.
		String[] titles = new String[] { "计划量", "实际量" };
		int[] colors = new int[] { Color.GREEN, Color.BLUE };
		PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE,
				PointStyle.SQUARE };
		BaseQxt base = new BaseQxt(titles, xLabels, maxValue, count, x, y, "时间", "数值", colors, "",
				styles);
		return base.creatLine(this);
	}
	protected void alert(String message) {
		new AlertDialog.Builder(this).setTitle("提示").setMessage(message)
				.show();
	}
	/**
	 * The request runs on the thread and the listener in the posted Runnable on handler's thread.
	 * A failed request is logged and the listener gets null.
	 */
	protected void loadServiceData(final Context context,
			final String serviceId, final Map<String, String> params,
			final AfterLoadListener listener) {
		new Thread() {
			public void run() {
				String reply = null;
				try {
					ServiceClient client = new ServiceClient(context);
					reply = client.requestData(serviceId,
							params);
				} catch (Exception e) {
					Log.e("mes", String.valueOf(e));
				}
				final String result = reply;
				handler.post(new Runnable() {

					@Override
					public void run() {
						listener.afterLoad(result);
					}
				});

			}
		}.start();
	}
}
