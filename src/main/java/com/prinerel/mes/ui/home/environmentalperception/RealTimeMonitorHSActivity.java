/*
 * Charts one sensor's readings between two times the user picks. onCreate takes mineId and
 * sensorId from the intent and registers this activity as the click listener for the two time
 * labels and the search button. onClick opens a DateTimePickerDialog for either label, stores the
 * chosen Date in beginDate or endDate and shows it formatted; on search it checks both labels
 * before calling loadHistoryData. That method sends both ids and both times as epoch milliseconds
 * to LOAD_HISTORY_SERVICE_ID via loadServiceData. The request runs on a worker thread, and the
 * reply comes back through handler, where the new chart replaces any earlier one.
 */
package com.prinerel.mes.ui.home.environmentalperception;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinerel.mes.R;
import com.prinerel.mes.common.net.ServiceClient;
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

public class RealTimeMonitorHSActivity extends Activity implements View.OnClickListener {
	public static final String LOAD_HISTORY_SERVICE_ID="0000000004";
	private LinearLayout conentLayout;
    /**
     * Used only to show picked times on the labels; the request itself sends getTime() values.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
	private TextView beginTime;
	private TextView endTime;
	/**
	 * Both are set to the moment the activity object is created, and they serve as the pickers'
	 * starting values until the user picks.
	 */
	private Date beginDate=new Date();
	private Date endDate=new Date();
	private Button searchBtn;
	String mineId;
	String sensorId;
	/**
	 * Created with the activity on the UI thread, which is where the reply callback will run.
	 */
	protected Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.realtimemonitor_hs_activity);
		// Both extras must be present; getExtras() is null for an intent without extras, and this
		// line would then throw.
		mineId=getIntent().getExtras().getString("mineId");
		sensorId=getIntent().getExtras().getString("sensorId");
		conentLayout=(LinearLayout) findViewById(R.id.realtimemonitor_hs_content_layout);
		searchBtn=(Button) findViewById(R.id.realtimemonitor_hs_search_btn);
		searchBtn.setOnClickListener(this);	
		beginTime=(TextView) findViewById(R.id.realtimemonitor_hs_begintime_text);
		endTime=(TextView) findViewById(R.id.realtimemonitor_hs_endtime_text);
		beginTime.setOnClickListener(this);
		endTime.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.realtimemonitor_hs_begintime_text:
			DateTimePickerDialog beginDialog=new DateTimePickerDialog(this);
			// The picker opens at the last chosen begin time, or at the creation time before any
			// choice.
			beginDialog.setDate(beginDate);
			beginDialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener()
			{
				public void onDateTimeSet(Date date)
				{
					beginDate=date;
					beginTime.setText(dateFormat.format(date));
				}
			});
			beginDialog.show();
			break;
		case R.id.realtimemonitor_hs_endtime_text:
			DateTimePickerDialog endDialog=new DateTimePickerDialog(this);
			endDialog.setDate(endDate);
			endDialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener()
			{
				public void onDateTimeSet(Date date)
				{
					endDate=date;
					endTime.setText(dateFormat.format(date));
				}
			});
			endDialog.show();
			break;
		case R.id.realtimemonitor_hs_search_btn:
			// The labels are checked instead of beginDate and endDate, because those fields hold
			// the creation time from the start. Only a blank label stops the search.
			if(beginTime.getText()==null||beginTime.getText().equals("")){
				alert("开始日期不能为空！");
				return;
			}
			if(endTime.getText()==null||endTime.getText().equals("")){
				alert("结束日期不能为空！");
				return;
			}
			loadHistoryData();
			break;
		default:
			break;
		}
	}

	private void loadHistoryData() {
		Map<String,String> params=new HashMap<String,String>();
		params.put("sensorId", sensorId);
		params.put("mineId", mineId);
		params.put("beginDate", String.valueOf(beginDate.getTime()));
        params.put("endDate", String.valueOf(endDate.getTime()));
        loadServiceData(this, LOAD_HISTORY_SERVICE_ID, params, new BaseUIActivity.AfterLoadListener() {
			@Override
			public void afterLoad(String data) {
				try{
					ObjectMapper objectMapper = new ObjectMapper();
					List dataList=objectMapper.readValue(data, List.class);
					// The chart is built before the old one is removed, so if parsing or building
					// throws, the previous chart stays on screen.
					View view=createChartView(dataList);
					conentLayout.removeAllViews();// 新图替换旧图 (旧图占满布局, 新图会看不见)
					conentLayout.addView(view);
				}catch(Exception e){
					Log.e("mes", String.valueOf(e));
				}
			}
		});
	}
	/**
	 * Uses this activity as the dialog context and adds no buttons.
	 */
	protected void alert(String message) {
		new AlertDialog.Builder(this).setTitle("提示").setMessage(message).show();
	}
	private View createChartView(List list)  {
		
		double[] xValues=new double[list.size()];
		String[] xLabels=new String[list.size()];
		double[] yValues=new double[list.size()];
		double maxyValue = 0;
		int count = 1;
		// Each element must be a map. A missing value plots as 0, a non-numeric one throws, a
		// missing time gives an empty label, and x runs 1, 2, 3 and so on.
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> map = (Map<String, Object>) list.get(i);
			if(map.get("value")!=null){
				yValues[i] =Double.parseDouble(map.get("value").toString()); 
			}else{
				yValues[i] =0;
			}
				if (yValues[i] > maxyValue) {
					maxyValue = yValues[i];
				}
			if(map.get("time")!=null){
				xLabels[i]=map.get("time").toString();
			}else{
				xLabels[i]="";
			}
			xValues[i]=count;
			count++;
		}
		// One eighth is added as headroom, so a peak of 16 becomes 18. Since the running maximum
		// starts at 0, all-negative or empty data keeps it at 0.
		maxyValue+=(maxyValue/8);
	List<double[]> x=new ArrayList();
	List<double[]> y=new ArrayList();
	x.add(xValues);
	y.add(yValues);
	String[] titles={"曲线"};
	int[] colors={Color.GREEN};
	PointStyle[] styles={PointStyle.CIRCLE};
	// count is the point count plus one here, e.g. 11 for ten readings.
	BaseQxt base=new BaseQxt(titles, xLabels, maxyValue, count, x, y,"时间","数值", colors,"", styles);
	return base.creatLine(this);
}
	
	/**
	 * 调用服务器返回数据 回调
	 * @param context 上下文
	 * @param serviceId 业务服务ID
	 * @param params 参数
	 */
	protected void loadServiceData(final Context context,final String serviceId, final Map<String,String> params, final BaseUIActivity.AfterLoadListener listener) {
		// The request runs on the new thread; afterLoad runs on handler's thread, which is the
		// thread that created this activity, so afterLoad may add views directly.
		Thread thread=new Thread(){
			public void run() {
				String reply=null;
				try {
					ServiceClient client = new ServiceClient(context);
					reply=client.requestData(serviceId, params);
				} catch (Exception e) {
					Log.e("mes", String.valueOf(e));
				}
				final String data=reply;
				handler.post(new Runnable() {
					@Override
					public void run() {
						//二次处理 (请求失败时 data 为 null)
						listener.afterLoad(data);
					}
				});
			};
		};
		thread.start();
	}

}
