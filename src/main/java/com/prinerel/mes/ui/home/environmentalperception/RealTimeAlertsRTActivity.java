/*
 * Shows one line chart of a sensor's readings from the ten seconds before the screen opened.
 * onCreate reads sensorId from the launching intent and calls loadHistoryData, which sends the id
 * and the time window to service LOAD_HISTORY_SERVICE_ID through loadServiceData. loadServiceData
 * runs the request on a worker thread and hands the reply back through handler. The reply is
 * parsed as a JSON list of maps, turned into a chart by createChartView and appended to
 * conentLayout. The request is made once per creation, with no refresh.
 */
package com.prinerel.mes.ui.home.environmentalperception;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.prinerel.mes.R;
import com.prinerel.mes.common.net.ServiceClient;
import com.prinerel.mes.ui.BaseQxt;
import com.prinerel.mes.ui.BaseUIActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.chart.PointStyle;
import org.codehaus.jackson.map.ObjectMapper;

public class RealTimeAlertsRTActivity extends Activity {
	public static final String LOAD_HISTORY_SERVICE_ID="0000000004";
	private LinearLayout conentLayout;
	/**
	 * Created together with the activity on the UI thread, so runnables posted to it run on that
	 * thread.
	 */
	protected Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.realtimealerts_rt_activity);
		conentLayout=(LinearLayout) findViewById(R.id.realtimealerts_rt_content_layout);
		// The activity must be started with extras that hold sensorId; getExtras() returns null
		// for an intent without extras, and this call would then throw.
		String sensorId=getIntent().getExtras().getString("sensorId");
		// The last ten seconds: beginDate is 10 s before endDate, e.g. 1,000,000 ms gives 990,000 ms.
		// Both are sent as epoch milliseconds.
		Date endDate =new Date();
		Date beginDate=new Date(endDate.getTime()-10*1000);
		
		loadHistoryData(sensorId,beginDate,endDate);
	}
	
	private void loadHistoryData(String sensorId, Date beginDate, Date endDate) {
		Map<String,String> params=new HashMap<String,String>();
		params.put("sensorId", sensorId);
		params.put("beginDate", String.valueOf(beginDate.getTime()));
        params.put("endDate", String.valueOf(endDate.getTime()));
        loadServiceData(this, LOAD_HISTORY_SERVICE_ID, params, new BaseUIActivity.AfterLoadListener() {
			@Override
			public void afterLoad(String data) {
				try{
					ObjectMapper objectMapper = new ObjectMapper();
					// Any exception here, whether from a null or malformed reply or from building
					// the chart, is only logged, and no chart is added.
					List dataList=objectMapper.readValue(data, List.class);
					conentLayout.addView(createChartView(dataList));
				}catch(Exception e){
					Log.e("mes", String.valueOf(e));
				}
			}
		});
	}
	
	private View createChartView(List list)  {
		
		    double[] xValues=new double[list.size()];
			String[] xLabels=new String[list.size()];
			double[] yValues=new double[list.size()];
			double maxyValue = 0;
			int count = 1;
			// Each list element must be a map. Its value becomes the y value (0 when absent, a
			// parse error when not numeric), its time becomes the label, and x is just the 1-based
			// position.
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
		// Adds one eighth as headroom, so a largest value of 8 becomes 9. Because maxyValue starts
		// at 0, an empty list or all-negative data leaves it at 0.
		maxyValue+=(maxyValue/8);
		List<double[]> x=new ArrayList();
		List<double[]> y=new ArrayList();
		x.add(xValues);
		y.add(yValues);
		String[] titles={"曲线"};
		int[] colors={Color.GREEN};
		PointStyle[] styles={PointStyle.CIRCLE};
		// After the loop, count is the number of points plus one, e.g. 5 for four readings.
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
		// The request runs on the new thread; afterLoad runs on the thread that created handler,
		// so the listener can add views directly.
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
