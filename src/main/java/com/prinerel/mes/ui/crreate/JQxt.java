/*
 * Shows a daily progress curve for a date range the user picks. onCreate sets the fields to five
 * days back through today, wires pickers that rewrite bgdate and enddate, and queries once at
 * start and again on each search press. loadContent sends the range to the "createsj" service on a
 * background thread and posts the parse to handler. A non-empty list reaches loadItem, which
 * charts each row's "jc" value against its "repdate" label with BaseQxt, replacing the previous
 * chart.
 */
package com.prinerel.mes.ui.crreate;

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

public class JQxt extends BaseUIActivity {
	LinearLayout conentLayout;
	public ProgressDialog progressDialog;// 进度条类
	public Button searchBtn;//查询按钮
	TextView text;
	TextView textend;
	/**
	 * Last parsed reply. It is nulled before each parse, so a failed parse never keeps the old
	 * rows.
	 */
	List list = null;
	/**
	 * Range sent as "bgdate" and "eddate", always held as yyyy-MM-dd text.
	 */
	String bgdate="";
	String enddate="";
	/**
	 * One X label per reply row, in order, from "repdate". It stays null for a row with no date.
	 */
	String[] xinfos = null;
	/**
	 * Y-axis top: the largest "jc" plus an eighth, recomputed on each load.
	 */
	private double maxyValue = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_yinhuan_qxt);
		setAppTitle("曲线图");
		// Dialogs here use the getParent() activity as their context.
		progressDialog = new ProgressDialog(this.getParent());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("加载中...");
		conentLayout = (LinearLayout) findViewById(R.id.content_a_layout);
        text= (TextView) findViewById(R.id.content_bg_text);
        textend= (TextView) findViewById(R.id.content_end_text);
        
        
        Calendar c = Calendar.getInstance();
        // 获取当前的年月和日期
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		enddate = f.format(c.getTime());
		Date d=new Date();
		// 5*24*60*60*1000 = 432,000,000 ms (five days), which fits in an int. So bgdate starts five
		// days back and enddate as today.
		bgdate=f.format(new Date(d.getTime()-5*24*60*60*1000));
		
		// Each field shows its own date: the first bgdate, the second enddate.
		text.setText(bgdate);
		textend.setText(enddate);
        // The picker starts on today, whatever the field shows. Picking only rewrites enddate; the
        // query waits for search.
        textend.setOnClickListener(new OnClickListener()
        {

			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				android.app.DatePickerDialog popupDate = new android.app.DatePickerDialog(JQxt.this.getParent(), new android.app.DatePickerDialog.OnDateSetListener() {

			        @Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
			        			String yue = "",ri = "";
			        			//判断月是否小于10，字符是否为1位，如果是，补“0”
			        			if(monthOfYear+1<10){
			        				yue = "0"+String.valueOf(monthOfYear+1);
			        			}else{
			        				yue = String.valueOf(monthOfYear+1);
			        			}
			        			//判断日是否小于10，字符是否为1位，如果是，补“0”
			        			if(dayOfMonth<10){
			        				ri = "0"+String.valueOf(dayOfMonth);
			        			}else{
			        				ri = String.valueOf(dayOfMonth);
			        			}
			        			enddate = new StringBuilder().append(String.valueOf(year)).append("-").append(yue).append("-").append(ri).toString();
			        			textend.setText(enddate);
			        }
			    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				popupDate.show();
			}
        });
        // Mirrors the end-date picker, but updates bgdate and the start field.
        text.setOnClickListener(new OnClickListener()
        {

			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				android.app.DatePickerDialog popupDate = new android.app.DatePickerDialog(JQxt.this.getParent(), new android.app.DatePickerDialog.OnDateSetListener() {

			        @Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
			        			String yue = "",ri = "";
			        			//判断月是否小于10，字符是否为1位，如果是，补“0”
			        			if(monthOfYear+1<10){
			        				yue = "0"+String.valueOf(monthOfYear+1);
			        			}else{
			        				yue = String.valueOf(monthOfYear+1);
			        			}
			        			//判断日是否小于10，字符是否为1位，如果是，补“0”
			        			if(dayOfMonth<10){
			        				ri = "0"+String.valueOf(dayOfMonth);
			        			}else{
			        				ri = String.valueOf(dayOfMonth);
			        			}
			        			bgdate = new StringBuilder().append(String.valueOf(year)).append("-").append(yue).append("-").append(ri).toString();
			        			text.setText(bgdate);
			        }
			    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				popupDate.show();
			}
        	
        });
        //查询按钮
		Button bton = (Button) findViewById(R.id.searchButton);
		// Shows the spinner, which the posted parse always dismisses.
		bton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				progressDialog.show();
				loadContent();
			}
		});
		// Initial query with the default five-day range, without the spinner.
		loadContent();
	}
	/**
	 * 查询内容
	 */
	private void loadContent() {
		new Thread() {
			public void run() {
				// The request runs on this new thread; parsing and view updates run where handler
				// posts. The Toast and loadItem depend on that.
				Map<String, String> params = new HashMap<String, String>();
				params.put("bgdate", bgdate);
				params.put("model", "getScqx");
				params.put("eddate", enddate);
				// Stays null if requestData throws, and the null is still handed to the parse.
				String reply = null;
				try {
					ServiceClient client = new ServiceClient(JQxt.this);
					reply = client.requestData(
							"createsj", params);
				} catch (Exception e) {
					// ServiceClient 已提示出错信息
				}
				// A final copy for the anonymous Runnable to capture.
				final String result = reply;
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						try {
							ObjectMapper mapper = new ObjectMapper();
							list=null;
							// The reply is read as a List whose elements loadItem casts to Map.
							list = mapper.readValue(result, List.class);
							// 解析返回的数据
							if (list.size() <= 0) {
								// 如果列表没有数据则提示
								Toast toast = Toast.makeText(
										getApplicationContext(), "没有数据", Toast.LENGTH_LONG);
								toast.setGravity(Gravity.BOTTOM, 0, 0);
								toast.show();
							} else {
								loadItem(list);
							}
							// Dismissed in both branches and in the catch, so the spinner never
							// stays up.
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
	
	  /**
     * 加载进尺曲线数据
     * 
     * @param list
     */
	private void loadItem(List list){
		// Reset so that a previous larger maximum cannot leak into this chart.
		maxyValue = 0;
		double[] xInfo = new double[list.size()];
		xinfos=new String[list.size()];
		// X positions are 1..n, and count ends at n+1: 4 rows give x 1 to 4 and count 5, which
		// BaseQxt receives.
		int count=1;
		double[] zsValue = new double[list.size()];
		List x = new ArrayList();//点状折线图X轴内容
		List y = new ArrayList();//点状折线图Y轴内容
		
		for(int i=0;i<list.size();i++){
			Map m  =(Map)list.get(i);
			if(null != m.get("jc")){
				// Missing "jc" leaves 0.0. Non-numeric text throws, and loadContent's catch
				// handles it.
				zsValue[i] = Double.parseDouble(m.get("jc").toString());
			}
			if(zsValue[i]>maxyValue){
				maxyValue=zsValue[i];
			}
			if(null != m.get("repdate")){
				xinfos[i]=m.get("repdate").toString();
			}
			
			xInfo[i] =count;
			count++;
		}
		// Headroom of one eighth: a maximum of 16 gives an axis of 18. All-zero data keeps 0.
		maxyValue+=maxyValue/8;
		// One series each for x and y, matching the single title, color and style.
		x.add(xInfo);
		y.add(zsValue);
		String[] titles = new String[] { "进尺"};
        int[] colors = new int[] {Color.BLUE };
        PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE };
		BaseQxt base = new BaseQxt(titles,xinfos,maxyValue,count,x,y,"时间","日进尺",colors, "日进尺曲线", styles);
		View v=base.creatLine(this);
		conentLayout.removeAllViews();// 新图替换旧图 (旧图占满布局, 新图会看不见)
		conentLayout.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
	}

}
