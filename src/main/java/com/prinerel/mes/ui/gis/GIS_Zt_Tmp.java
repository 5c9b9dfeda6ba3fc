/*
 * Shows a map service layer filtered to one applyid and lets the user tap a feature to see its
 * attributes in a callout. onCreate shows a spinner and calls loadContent, which fetches the map
 * record on a worker thread and posts the parsing back to the UI thread. loadItem copies the
 * extent and service address into fields, then sendMap builds the layer, zoom buttons and tap
 * listener from them and dismisses the spinner. Each tap starts a MyIdentifyTask, whose results
 * createIdentifyContent turns into the callout view. serverurl and the extent fields are shared
 * state that must be set before sendMap runs.
 */
package com.prinerel.mes.ui.gis;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.esri.android.map.Callout;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISDynamicMapServiceLayer;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.tasks.ags.identify.IdentifyParameters;
import com.esri.core.tasks.ags.identify.IdentifyResult;
import com.esri.core.tasks.ags.identify.IdentifyTask;
import com.prinerel.mes.R;
import com.prinerel.mes.common.net.ServiceClient;
import com.prinerel.mes.ui.BaseUIActivity;
import com.prinerel.uilib.widget.popupwindow.ActionItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class GIS_Zt_Tmp extends BaseUIActivity{
	ArcGISDynamicMapServiceLayer dynamicLayer;
	HashMap<Integer, String> layerDefs;
	HashMap<String, String> layerDefs2;
	MapView mMapView;
	IdentifyParameters params;
	private ProgressDialog progressDialog;
	Button clearButton;
	Button sTbutton;
	Button zybutton;
	Button layerButton;
	Button zTButton;
	Button aJButton;
	Button clearsbutton;
	protected Handler handler = new Handler();
	
	final String[] layerNames = { "通风系统图", "防尘系统图", "防火系统图", "避灾路线" };
	final String[] layerValues = { "tfxtt", "fcxtt", "fhxtt", "bzlxt" };
	final String[] layerNamesZt = { "井下运输系统图", "排水系统图", "压风系统图", "瓦斯抽放系统图", "井下通信系统图","井下电器设备布置图" };
	final String[] layerValuesZt = { "jxysxtt", "psxtt", "yfxtt", "wscfxtt","jxtxxtt","jxdqsbbzt" };
	int selectedLayerIndex = -1;
	String applyid="";
	String serverurl = "";
	/**
	 * Map extent filled by loadItem; a bound absent from the reply keeps 0 and still goes into the
	 * Envelope in sendMap.
	 */
	double XMIN=0,YMIN=0,XMAX=0,YMAX=0;
	private void loadItem(List requestList){//读取地图范围与服务地址
		// Only the first record of the reply is used. Values go through toString before
		// Double.valueOf, so a JSON number or a numeric string both parse; non-numeric text
		// throws, and the caller's catch then dismisses the spinner.
		final Map<String,String> map = (Map<String, String>) requestList.get(0);
		
		if(map.get("XMIN") != null)
		 XMIN = Double.valueOf(map.get("XMIN").toString()).doubleValue();
		if(map.get("YMIN") != null)
		 YMIN = Double.valueOf(map.get("YMIN").toString()).doubleValue();
		if(map.get("XMAX") != null)
		 XMAX = Double.valueOf(map.get("XMAX").toString()).doubleValue();
		if(map.get("YMAX") != null)
		 YMAX = Double.valueOf(map.get("YMAX").toString()).doubleValue();
		
		String ip = new ComnTools().getPropers("serverip");
		if(map.get("MAPSERVERALL") != null){
			serverurl = map.get("MAPSERVERALL").toString();
			// 用配置的服务器地址替换地图服务地址中的主机 (主机到端口前的 ":" 或路径前的 "/" 为止, 地址可以不带端口)
			String host = serverurl.substring(serverurl.indexOf("//")+2).split("[:/]")[0];	
			serverurl = serverurl.replace(host, ip);
		}
		
		// sendMap reads the extent fields and serverurl, so it must run after they are set above.
		sendMap();
	}
    /**
     * Set to 1 when the server returns an empty list; sendMap then skips all map setup and only
     * dismisses the spinner.
     */
    int noMapData=0;
	private void loadContent(){
		new Thread(){
			public void run(){
				// The request runs on this thread, which then posts back to the handler created
				// with the activity, so the parsing and loadItem run on the UI thread.
				Map<String, String> map = new HashMap<String,String>();				
				// The only request parameter; the reply is parsed below as a JSON array of map
				// records.
				map.put("date", "map");							
				String reply = null;
				try {
					ServiceClient service = new ServiceClient(GIS_Zt_Tmp.this);
					reply = service.requestData("gisserver", map);
				} catch (Exception e) {
					// ServiceClient 已提示出错信息
				}
				final String result = reply;
				handler.post(new Runnable(){
					public void run(){
					      try {
								ObjectMapper mapper = new ObjectMapper();
								// Parsed as a raw List, so each element is the Map Jackson builds
								// for a JSON object, which loadItem reads by key.
								List requestList = mapper.readValue(result, List.class);
								// An empty list sets noMapData to 1 and skips loadItem, so sendMap is
								// not reached from here.
								if(requestList.size()<=0){
									Toast  toast = Toast.makeText(getApplicationContext(), "没有该矿GIS数据", Toast.LENGTH_LONG);
									toast.setGravity(Gravity.BOTTOM, 0, 0);
									toast.show();
									noMapData = 1;
									progressDialog.dismiss();
								}
								else{
								loadItem(requestList);
								}
					       }catch (Exception e) {
								e.printStackTrace();
								// A parse or loadItem failure still dismisses the spinner, so the
								// screen is not left blocked.
								progressDialog.dismiss();
				       }		
					}
				});

			}
		}.start();
	}
    /**
     * Holds the name line of the last feature shown in the callout.
     */
    String valueKey="";
    

	public void sendMap(){
		// When the server had no map data, layer, zoom and tap setup are skipped, but the spinner
		// at the end is still dismissed.
		if(noMapData != 1){
		applyid = "tfxtt";
		Bundle bd = getIntent().getExtras();
		// The launching intent must carry extras, since bd is dereferenced here.
		applyid = bd.getString("applyid");
		// 转义单引号，避免拼入过滤语句时改变语义
		if(applyid != null) applyid = applyid.replace("'", "''");
		System.out.println(serverurl+" main");
		dynamicLayer = new ArcGISDynamicMapServiceLayer(serverurl);
		layerDefs = new HashMap<Integer, String>();
		// Sublayers 0 to 3 all get the same filter, so only this applyid's features are drawn; for
		// example applyid O'K yields applyid='O''K'.
		layerDefs.put(0, "applyid='" + applyid +"'" );
		layerDefs.put(1, "applyid='" + applyid +"'" );
		layerDefs.put(2, "applyid='" + applyid +"'" );
		layerDefs.put(3, "applyid='" + applyid +"'" );
		
		// The same filters keyed by string ids, the form IdentifyParameters.setLayerDefs takes, so
		// taps query only the features that are drawn.
		layerDefs2 = new HashMap<String, String>();
		layerDefs2.put("0", "applyid='" + applyid +"'" );
		layerDefs2.put("1", "applyid='" + applyid +"'" );
		layerDefs2.put("2", "applyid='" + applyid +"'" );
		layerDefs2.put("3", "applyid='" + applyid +"'" );
		
		dynamicLayer.setLayerDefinitions(layerDefs);
		mMapView.addLayer(dynamicLayer);
		
		mMapView.setExtent(new Envelope(XMIN,YMIN,XMAX,YMAX));
		
		mMapView.setMapBackground(
				0xFFFFFF, 
				0xFFFFFF,
				10, 
				10);	
		
	    ZoomControls zoomCtl = (ZoomControls)this.findViewById(R.id.controlTool);
	    zoomCtl.setIsZoomInEnabled(true);
	    zoomCtl.setIsZoomOutEnabled(true);
	    zoomCtl.setOnZoomInClickListener(new View.OnClickListener() {
	     public void onClick(View v) {
	      // 执行放大动作
	      mMapView.zoomTo(mMapView.getCenter(), 2);
	     }//，并制定以地图中心点作为放大中心点
	    });
	    zoomCtl.setOnZoomOutClickListener(new View.OnClickListener() {
	     public void onClick(View v) {
	      // 执行缩小动作
	      mMapView.zoomTo(mMapView.getCenter(), 0.5f);
	     }
	    });
	    
			
			
			// params is built once and reused by every tap; onSingleTap overwrites the geometry,
			// spatial reference, size and extent before each query.
			params = new IdentifyParameters();
			params.setTolerance(30);
			params.setDPI(98);
			// 只查询图层2
			params.setLayers(new int[] { 2 });
			// 指定查询几何查询图层
		     params.setLayerMode(0);
		     params.setLayerDefs(layerDefs2);//根据Applyid过滤图元
			// 添加点击事件侦听器
			mMapView.setOnSingleTapListener(new OnSingleTapListener() {
				private static final long serialVersionUID = 1L;
				@Override
				public void onSingleTap(float x, float y) {
					// Taps before the map reports loaded start no query.
					if (mMapView.isLoaded()) {
						// 将点击位置转为地图对像坐标
						Point identifyPoint = mMapView.toMapPoint(x, y);
						params.setGeometry(identifyPoint);
	
						// 指定查询参考
						params.setSpatialReference(mMapView.getSpatialReference());
						params.setMapHeight(mMapView.getHeight());
						params.setMapWidth(mMapView.getWidth());
	
						Envelope env = new Envelope();
						mMapView.getExtent().queryEnvelope(env);
						params.setMapExtent(env);
	
						// 执行查询操作
						new MyIdentifyTask(identifyPoint).execute(params);
					}
				}
			});
		}
		// Reached on both paths, so the spinner shown in onCreate is closed whether or not data
		// existed.
		progressDialog.dismiss();
	}
	
	 @Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.giszt);
			setAppTitle("专题应用");
			  // Built on the parent activity; it stays up until sendMap or an error path in
			  // loadContent dismisses it.
			  progressDialog = new ProgressDialog(getParent());
			 
				   progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				   progressDialog.setMessage("加载中...");
				   progressDialog.show();
	
			mMapView = (MapView)this.findViewById(R.id.map);
			// Must follow the mMapView lookup, because the posted work ends in sendMap, which adds
			// layers to it.
			loadContent();
	}
	 
	 /**
	  * Builds a table of name, spec, amount and remarks for the first result from layer 2; the
	  * break drops later results, and with no layer 2 result the returned layout holds an empty
	  * table.
	  */
	 private ViewGroup createIdentifyContent(List<IdentifyResult> results) {
			LinearLayout layout = new LinearLayout(this);
			layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			layout.setOrientation(LinearLayout.HORIZONTAL); 
			
			TableLayout tblot = new TableLayout(this);
			tblot.setOrientation(LinearLayout.HORIZONTAL);
			
			TableRow nameRow = new TableRow(this); 
			TableRow guigeRow = new TableRow(this); 
			TableRow amtRow = new TableRow(this); 
			TableRow rmksRow = new TableRow(this); 
			TableRow buttonRow = new TableRow(this); 
			
			TextView nameText = new TextView(this);
			TextView guigeText = new TextView(this);
			TextView amtText = new TextView(this);
			TextView rmksText = new TextView(this);
			TextView linkText = new TextView(this);
			linkText.setText("link");
			linkText.setTextColor(Color.RED);
			
			for(int i=0;i<results.size();i++ ){	
				IdentifyResult curResult = results.get(i);
				if(curResult.getLayerId() != 2 ) continue;//过滤图层
				Map map = curResult.getAttributes();
				// Each attribute is read by a fixed upper-case field name and converted with
				// toString.
				String name = "设备名称： "+map.get("EQUIPMENTNAME").toString();
				String guige = "设备规格："+map.get("EQUIPSPEC").toString();
				String amt =   "数量 ："+map.get("AMT").toString();	
				String remarks=  "备注："+map.get("REMARKS").toString();	

				nameText.setText(name);
				guigeText.setText(guige);
				amtText.setText(amt);
				rmksText.setText(remarks);
				
				valueKey = name;
				nameRow.addView(nameText);
				guigeRow.addView(guigeText);
				amtRow.addView(amtText);
				rmksRow.addView(rmksText);
				tblot.addView(nameRow);
				tblot.addView(guigeRow);
				tblot.addView(amtRow);
				tblot.addView(rmksRow);
				break;
			}
			layout.addView(tblot);
	    return layout;
	}
	
	/**
	* 自定义查询任务类
	* 
	* execute(ps)中ps为查询条件参数，由传递给doInBackground(IdentifyParameters... params)，
	* AsyncTask的查询接口，实现了异步查询，最后查询的结果由onPostExecute(IdentifyResult[] results)返回 
	*/
	private class MyIdentifyTask extends AsyncTask<IdentifyParameters, Void, IdentifyResult[]> {
		
		IdentifyTask mIdentifyTask;
		Point mAnchor;
		
		MyIdentifyTask(Point anchorPoint) {
			mAnchor = anchorPoint;
		}

		@Override
		protected IdentifyResult[] doInBackground(IdentifyParameters... params) {
			IdentifyResult[] mResult = null;
			if (params != null && params.length > 0) {
				IdentifyParameters mParams = params[0];
				// 执行查询操作
				try {
			    	mResult = mIdentifyTask.execute(mParams);
				} catch (Exception e) {
					e.printStackTrace();	
				}
			}
			return mResult;
		}
		
		/**
		 * 查询操作之前，实例化IdentifyTask
		 */
		@Override
		protected void onPreExecute() {
			// Created on the UI thread with the current serverurl just before doInBackground uses
			// it.
			mIdentifyTask = new IdentifyTask(serverurl); 
		}		
		
		/**
		 * 查询操作之后，onPostExecute(results)处理查询的结果,并显示出来
		 */
		@Override
		protected void onPostExecute(IdentifyResult[] results) {
			if (results == null) {
				return;
			}
			// 只保留显示字段有值的结果
			ArrayList<IdentifyResult> resultList = new ArrayList<IdentifyResult>();
			for (int index = 0; index < results.length; index++) {
				// Keeps only results whose display-field attribute is non-null; for example, of
				// three results where one lacks that value, two reach the callout.
				if (results[index].getAttributes().get(results[index].getDisplayFieldName()) != null) {				
					resultList.add(results[index]);	
				}
			}
			
			Callout cal = mMapView.getCallout();
			// Caps the callout at 400 wide and 500 high; with no remaining results nothing is
			// shown and any open callout is left as it was.
			cal.setMaxHeight(500);
			cal.setMaxWidth(400);
			if (resultList.size() > 0) {
				cal.show(mAnchor, createIdentifyContent(resultList));
			}
		}
		
	}
	protected void onDestroy() {
		super.onDestroy();
	}
	 
	protected void onPause() {
		super.onPause();
		// Pairs with unpause in onResume so the map stops work while the activity is hidden.
		mMapView.pause();
	}

	public void onResume() {
		List<ActionItem> items = new ArrayList<ActionItem>();
		// Adds a clear action that hides the identify callout; it is added again on every resume.
		items.add(new ActionItem("清除",new View.OnClickListener(){@Override public void onClick(View v) {mMapView.getCallout().hide();}}));
		addSettingItems(items);
		super.onResume();
		mMapView.unpause();

	}
}
