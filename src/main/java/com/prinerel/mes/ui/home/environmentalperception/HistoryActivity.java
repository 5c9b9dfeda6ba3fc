/*
 * Lets the user pick a sensor location and a time range, then fetches that sensor's readings and
 * draws them as a single line chart. Each resume reloads the sensor list through loadServiceData
 * into three parallel lists, and their names back the adapter shown in the location dialog.
 * Picking a location stores the matching id, and the picker dialogs store Date values. The search
 * button sends the id and both dates as millisecond strings. The reply is parsed as a JSON list,
 * and createChartView builds the chart that replaces the layout's current content.
 */
package com.prinerel.mes.ui.home.environmentalperception;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.prinerel.mes.R;
import com.prinerel.mes.ui.BaseQxt;
import com.prinerel.mes.ui.BaseUIActivity;
import com.prinerel.uilib.widget.dialog.DateTimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.achartengine.chart.PointStyle;
import org.codehaus.jackson.map.ObjectMapper;

public class HistoryActivity extends BaseUIActivity implements
		View.OnClickListener {

	/**
	 * Service ids passed to loadServiceData: the first fetches the sensor list, the second the
	 * readings of one sensor over a time range.
	 */
	public static final String LOAD_SENSOR_SERVICE_ID = "0000000003";

	public static final String LOAD_HISTORY_SERVICE_ID = "0000000004";

	private TextView locationText;

	private LinearLayout conentLayout;

	private Button searchBtn;

	private TextView beginTime;

	private TextView endTime;

	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.CHINA);

	/**
	 * Both dates start at the time the activity is created and change only through the picker
	 * dialogs, which open on the current value.
	 */
	private Date beginDate = new Date();

	private Date endDate = new Date();

	/**
	 * sensorDataList, sensorIds and sensorNames are filled together, one entry per sensor, so a
	 * dialog position indexes all three alike.
	 */
	private List<Map<String, String>> sensorDataList;

	private SimpleAdapter adapter;

	private List<String> sensorIds;

	private List<String> sensorNames;

	/**
	 * Stays null until a location is picked in the dialog, and loadHistoryData sends it as it
	 * stands.
	 */
	private String selectedSensorId;

	private String selectedSensorName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.home_env_history_activity);
		setAppTitle("历史查询");

		sensorIds = new ArrayList<String>();
		sensorNames = new ArrayList<String>();

		sensorDataList = new ArrayList<Map<String, String>>();

		// Each row shows the map's "text" entry, the location name; the adapter reads
		// sensorDataList directly, so it has to be notified after that list changes.
		adapter = new SimpleAdapter(this, sensorDataList,
				R.layout.simple_list_item_text, new String[] { "text" },
				new int[] { R.id.simple_list_item_text_text });

		locationText = (TextView) findViewById(R.id.home_env_history_text);

		conentLayout = (LinearLayout) findViewById(R.id.home_env_history_content_layout);

		// 查询
		searchBtn = (Button) findViewById(R.id.home_env_history_searchBtn);
		searchBtn.setOnClickListener(this);

		// 开始日期
		beginTime = (TextView) findViewById(R.id.home_env_history_begintime);
		endTime = (TextView) findViewById(R.id.home_env_history_endtime);

		locationText.setOnClickListener(this);
		beginTime.setOnClickListener(this);
		endTime.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Runs on every resume, not only the first, so the location list is fetched again whenever
		// the screen comes back.
		loadSensorData();

		super.onResume();
	}

	/**
	 * 传感器数据加载
	 */
	private void loadSensorData() {
		Map<String, String> params = new HashMap<String, String>();
		loadServiceData(HistoryActivity.this, LOAD_SENSOR_SERVICE_ID, params,
				new AfterLoadListener() {
					public void afterLoad(String data) {
						try {
							// Clearing before parsing makes a reload replace the previous sensors
							// instead of appending to them.
							sensorIds.clear();
							sensorNames.clear();
							sensorDataList.clear();

							ObjectMapper mapper = new ObjectMapper();
							List<?> list = mapper.readValue(data, List.class);
							for (Object object : list) {
								@SuppressWarnings("unchecked")
								Map<String, Object> map = (Map<String, Object>) object;

								// A missing sensor_id or location becomes an empty string, so the
								// entry is still added and the three lists keep the same length.
								String sensorId = "";
								if (map.get("sensor_id") != null) {
									sensorId = map.get("sensor_id")
											.toString();
								}

								String name = "";
								if (map.get("location") != null) {
									name = map.get("location").toString();
								}

								sensorIds.add(sensorId);
								sensorNames.add(name);

								Map<String, String> item = new HashMap<String, String>();
								item.put("text", name);

								sensorDataList.add(item);
							}

							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							Log.e("mes", e.getLocalizedMessage());
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_env_history_text: {
			// 选择地点
			new AlertDialog.Builder(getParent()).setTitle("选择地点")
					.setAdapter(adapter, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							locationText.setText(sensorNames.get(which));
							selectedSensorId = sensorIds.get(which);
							selectedSensorName = sensorNames.get(which);
						}
					}).show();
			break;
		}
		case R.id.home_env_history_begintime: {
			DateTimePickerDialog dialog = new DateTimePickerDialog(getParent());
			dialog.setDate(beginDate);
			dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
				public void onDateTimeSet(Date date) {
					beginDate = date;
					beginTime.setText(dateFormat.format(date));
				}
			});
			dialog.show();
			break;
		}
		case R.id.home_env_history_endtime: {
			DateTimePickerDialog dialog = new DateTimePickerDialog(getParent());
			dialog.setDate(endDate);
			dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
				public void onDateTimeSet(Date date) {
					endDate = date;
					endTime.setText(dateFormat.format(date));
				}
			});
			dialog.show();
			break;
		}
		case R.id.home_env_history_searchBtn: {
			// Only the two date labels are checked, and a label that holds text counts as a chosen
			// date.
			if (beginTime.getText() == null || beginTime.getText().equals("")) {
				alert("开始日期不能为空！");
			} else if (endTime.getText() == null || endTime.getText().equals("")) {
				alert("结束日期不能为空！");
			} else {
				// 查询
				loadHistoryData();
			}
			break;
		}
		default:
			break;
		}
	}

	// 绘制图表
	private View createChartView(List dataList) {
		// Builds one series: y is each record's value, x is its position 1..n, and the labels are
		// its time strings. For values 10, 40 and a missing one, yValues is [10, 40, 0], xValues
		// is [1, 2, 3], count ends at 4 and the axis maximum is 45.
		double maxyValue = 0;

		double[] xValues = new double[dataList.size()];// 横坐标
		String[] xLabels = new String[dataList.size()];
		int count = 1;
		// 展示
		double yValues[] = new double[dataList.size()];
		List<double[]> x = new ArrayList<double[]>();
		List<double[]> y = new ArrayList<double[]>();

		for (int i = 0; i < dataList.size(); i++) {

			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) dataList.get(i);

			if (map.get("value") != null) {
				// A value that is not numeric throws NumberFormatException out of this method,
				// into the catch in loadHistoryData.
				yValues[i] = Double.parseDouble(map.get("value").toString());
			} else {
				yValues[i] = 0;
			}
			// maxyValue starts at 0, so when every value is negative it stays 0.
			if (yValues[i] > maxyValue) {
				maxyValue = yValues[i];
			}

			if (map.get("time") != null) {
				xLabels[i] = map.get("time").toString();
			} else {
				xLabels[i] = "";
			}

			xValues[i] = count;
			count++;
		}

		maxyValue += maxyValue / 8;
		x.add(xValues);
		y.add(yValues);

		String[] titles = new String[] { "曲线" };
		int[] colors = new int[] { Color.GREEN };
		PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE };
		BaseQxt base = new BaseQxt(titles, xLabels, maxyValue, count, x, y,
				"时间", "数值", colors, "", styles);
		return base.creatLine(this);
	}

	/**
	 * 加载历史数据
	 */
	private void loadHistoryData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sensorId", selectedSensorId);
		params.put("beginDate", String.valueOf(beginDate.getTime()));
		params.put("endDate", String.valueOf(endDate.getTime()));
		loadServiceData(HistoryActivity.this, LOAD_HISTORY_SERVICE_ID, params,
				new AfterLoadListener() {
					public void afterLoad(String data) {
						try {
							ObjectMapper mapper = new ObjectMapper();
							List<?> dataList = mapper.readValue(data,
									List.class);

							// The old views are removed before the chart is built, so if
							// createChartView throws, the area is left empty.
							conentLayout.removeAllViews();// 新图替换旧图 (旧图占满布局, 新图会看不见)
							conentLayout.addView(createChartView(dataList));
						} catch (Exception e) {
							Log.e("mes", e.getLocalizedMessage());
						}
					}
				});
	}
}
