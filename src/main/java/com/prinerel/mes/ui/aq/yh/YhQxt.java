/*
 * Draws a line chart of two series, totals ("zs") and unprocessed ("wcly"), over a date range
 * fetched from the "aqyh" service with model "getyhtj". onCreate sets the range to the last five
 * days, wires a date picker to each end and to the search button, and loads once right away.
 * loadContent sends bgdate and enddate from a worker thread, and on the handler's thread it parses
 * the reply into list and passes it to loadItem. loadItem turns the records into arrays, computes
 * the top of the y-axis and replaces the layout's content with the view BaseQxt builds.
 */
package com.prinerel.mes.ui.aq.yh;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinerel.mes.R;
import com.prinerel.mes.common.net.ServiceClient;
import com.prinerel.mes.ui.BaseQxt;
import com.prinerel.mes.ui.BaseUIActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.chart.PointStyle;
import org.codehaus.jackson.map.ObjectMapper;

public class YhQxt extends BaseUIActivity {
	LinearLayout conentLayout;
	public ProgressDialog progressDialog;
	public Button searchBtn;
	List list = null;
	TextView text;
	TextView textend;
	String bgdate = "";
	String enddate = "";
	/**
	 * X-axis labels, one per record, taken from key "x"; an entry stays null when the record lacks
	 * that key.
	 */
	String[] xinfos = null;
	/**
	 * The y-axis top of the chart being drawn, reset before each load.
	 */
	private  double maxyValue = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_yinhuan_qxt);
		this.setAppTitle("曲线图");
		progressDialog = new ProgressDialog(getParent());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("加载中...");
		conentLayout = (LinearLayout) this.findViewById(R.id.content_a_layout);
		text = (TextView) this.findViewById(R.id.content_bg_text);
		textend = (TextView) this.findViewById(R.id.content_end_text);
		Calendar c = Calendar.getInstance();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		// At start bgdate is five days back and enddate today; text shows bgdate, textend enddate.
		enddate = f.format(c.getTime());
		Date d=new Date();
		// The offset is computed in int: five days is 432,000,000 ms and fits, but a span of 25
		// days or more would exceed the int range before the result is widened to long.
		bgdate = f.format(new Date(d.getTime()-1000*60*60*24*5));
		text.setText(bgdate);
		textend.setText(enddate);
		// 设置监听
		textend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				new DatePickerDialog(getParent(),
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								String yue = "";
								if (monthOfYear + 1 < 10) {
									yue = "0" + String.valueOf(monthOfYear + 1);
								} else {
									yue = String.valueOf(monthOfYear + 1);
								}
								String ri = "";
								if (dayOfMonth < 10) {
									ri = "0" + String.valueOf(dayOfMonth);
								} else {
									ri = String.valueOf(dayOfMonth);
								}
								enddate = new StringBuilder()
										.append(String.valueOf(year)).append("-")
										.append(yue).append("-").append(ri)
										.toString();
								textend.setText(enddate);
							}

						}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
								.get(Calendar.DAY_OF_MONTH)).show();

			}
		});
		text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				new DatePickerDialog(getParent(),
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								String yue = "";
								if (monthOfYear + 1 < 10) {
									yue = "0" + String.valueOf(monthOfYear + 1);
								} else {
									yue = String.valueOf(monthOfYear + 1);
								}
								String ri = "";
								if (dayOfMonth < 10) {
									ri = "0" + String.valueOf(dayOfMonth);
								} else {
									ri = String.valueOf(dayOfMonth);
								}
								bgdate = new StringBuilder()
										.append(String.valueOf(year)).append("-")
										.append(yue).append("-").append(ri)
										.toString();
								text.setText(bgdate);
							}

						}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
								.get(Calendar.DAY_OF_MONTH)).show();

			}
		});
		Button bton = (Button) this.findViewById(R.id.searchButton);
		bton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog.show();
				loadContent();
			}
		});
		// The first load runs without the progress dialog being shown; the dismiss calls in
		// loadContent then have no visible effect.
		loadContent();
	}
	/**
	 * Same pattern as the list screen: the request runs in the new thread, which reads the dates,
	 * and the reply is handled in a runnable posted to the UI thread.
	 */
	private void loadContent() {
		new Thread() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("bgdate", bgdate);
				params.put("model", "getyhtj");
				// The end date is sent under the key "eddate", not "enddate".
				params.put("eddate", enddate);
				String reply = null;
				try {
					ServiceClient client = new ServiceClient(YhQxt.this);
					reply = client.requestData("aqyh", params);
				} catch (Exception e) {
					// ServiceClient 已提示出错信息
				}
				final String result = reply;
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							ObjectMapper mapper = new ObjectMapper();
							list = null;
							// On a null or unparsable reply the catch only dismisses the dialog,
							// and the previous chart stays in place because loadItem is never
							// reached.
							list = mapper.readValue(result, List.class);
							if (list.size() <= 0) {
								Toast toast = Toast.makeText(
										getApplicationContext(), "没有数据", Toast.LENGTH_LONG);
								toast.setGravity(Gravity.BOTTOM, 0, 0);
								toast.show();
							} else {
								loadItem(list);
							}
							progressDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
							progressDialog.dismiss();
						}
					}
				});
			}

		}.start();
	}
	private void loadItem(List list) {
	
	
		// Point i gets x position i+1, so count ends at the record count plus one, and that value
		// is what is passed to BaseQxt.
		double[] xInfo = new double[list.size()] ;
		xinfos=new String[list.size()] ;
		double[] zsValue = new double[list.size()];
		double[] wclValue=new double[list.size()] ;
		List x = new ArrayList(); //定义x轴 
		List y = new ArrayList(); //定义y轴
		int count=1;
		maxyValue=0;// 每次画图前重置峰值
		for(int i=0;i<list.size();i++){
			Map<String, String> map = (Map<String, String>) list.get(i);
			if(null!=map.get("zs")){
				// A non-numeric value makes parseDouble throw; the exception reaches the catch in
				// loadContent before the layout is cleared, so the old chart remains. A missing
				// key leaves 0.
				zsValue[i]=Double.parseDouble(map.get("zs").toString());
			}
			// Only the totals raise the peak; the unprocessed series does not affect the axis top.
			if(zsValue[i]>maxyValue)
			{
				maxyValue=zsValue[i];
			}
			if(null!=map.get("x")){
				xinfos[i]=map.get("x").toString();
			}
			if(null!=map.get("wcly")){
				wclValue[i]=Double.parseDouble(map.get("wcly").toString());
			}
			xInfo[i]=count;
			count++;
		}
		// Adds one eighth of headroom above the peak, so a peak of 16 gives a top of 18; when all
		// totals are zero, the top stays 0.
		maxyValue=maxyValue+maxyValue/8;
		// x holds a single array of positions shared by both y series, and the y series are
		// ordered to match titles, colors and styles.
		x.add(xInfo);
		y.add(zsValue);
		y.add(wclValue); 
		String[] titles = new String[] { "总数", "未处理"};
	 	int[] colors = new int[] {Color.BLUE,Color.GREEN};
	 	PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE,PointStyle.DIAMOND};
	 	BaseQxt base=new BaseQxt(titles,  xinfos,maxyValue, count,x, y,
	 			  	"时间","数量",colors,"隐患曲线",styles);
		View v=base.creatLine(YhQxt.this);
		conentLayout.removeAllViews();// 新图替换旧图 (旧图占满布局, 新图会看不见)
		conentLayout.addView(v,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
	
	}
}
