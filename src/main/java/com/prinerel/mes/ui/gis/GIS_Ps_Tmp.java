/*
 * Shows an ArcGIS map filtered to one applyid and labels its point features with live counts from
 * the server. onCreate shows a progress dialog and starts loadContent, whose background thread
 * fetches a map-service row. On the main thread, loadItem reads that row's bounds and server URL
 * and calls sendMap, which builds the filtered layers, the label layer gl and the zoom and tap
 * listeners, then calls loadLiveData. loadLiveData stores the count rows in liveData and calls
 * drawLabels, which queries layer 2 in AsyncQueryTask and writes a text graphic for each feature
 * whose ACTUALTIMEID matches a row's stid. A tap runs MyIdentifyTask against the same service and
 * shows the first layer-2 hit in a callout.
 */
package com.prinerel.mes.ui.gis;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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
import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISDynamicMapServiceLayer;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.event.OnZoomListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;
import com.esri.core.renderer.SimpleRenderer;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.symbol.SimpleMarkerSymbol;
import com.esri.core.symbol.TextSymbol;
import com.esri.core.tasks.ags.identify.IdentifyParameters;
import com.esri.core.tasks.ags.identify.IdentifyResult;
import com.esri.core.tasks.ags.identify.IdentifyTask;
import com.esri.core.tasks.ags.query.Query;
import com.esri.core.tasks.ags.query.QueryTask;
import com.prinerel.mes.R;
import com.prinerel.mes.common.net.ServiceClient;
import com.prinerel.mes.ui.BaseUIActivity;
import com.prinerel.uilib.widget.popupwindow.ActionItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 需要和ArcGIS Server发布的MapServer交互，以实现图层查询、属性显示、制图等功能。
 */
public class GIS_Ps_Tmp extends BaseUIActivity {

    /**
     * Set in onCreate from R.id.map before loadContent starts; every later step adds layers or
     * listeners to it.
     */
    MapView mMapView;

    /**
     * Shared by loadContent and loadLiveData to hand their replies back from the worker threads.
     */
    protected Handler handler = new Handler();      
    
    /* 切换后台图层参数 */
    final String[] layerNamesAj = { "人员监控", "产量监控", "安全监控"};
    final String[] layerValuesAj = { "people","chanliang","aqjkxtt"};
    
    /**
     * Built in sendMap from serverurl with layerDefs attached, so the service draws only rows of
     * the current applyid.
     */
    ArcGISDynamicMapServiceLayer dynamicLayer;
    /**
     * Keys 0 to 3 are service layer ids, each mapped to the same applyid filter; given to
     * dynamicLayer.
     */
    HashMap<Integer, String> layerDefs;
    /**
     * The same filters keyed by string ids, the form passed to the identify parameters.
     */
    HashMap<String, String> layerDefs2;
    
    /**
     * Cleared and refilled by drawLabels, so it holds only the labels of the latest query.
     */
    GraphicsLayer gl;// 制图层   
    
    Button layerButton;// 切换图层button 暂时用不到
    Button clearButton;// 清除 button, 选择对象
    Button clearsbutton;// 清除button 制图
    Button sTbutton;//制图
    Button aJButton;//图层查询
    Button zybutton;// 制图
    Button zTButton;// 图层查询
    /**
     * Configured once in sendMap; each tap overwrites its geometry, spatial reference, extent and
     * size before it goes to MyIdentifyTask.
     */
    IdentifyParameters params;
    
    int selectedLayerIndex = -1; // 当前选择图层索引
    
    /**
     * Shown in onCreate; dismissed when loadContent finds no rows or fails to parse, at the end of
     * sendMap, and after loadLiveData handles a parsed reply.
     */
    private ProgressDialog progressDialog;// 进度条
    
    /**
     * Replaced in sendMap by the intent extra with quotes doubled; it is the filter value in every
     * layer definition and label query.
     */
    String applyid="";
    
    /*定义 Envelop 坐标*/
    String serverurl = "";
    /**
     * Filled by loadItem from the server row; each keeps 0.0 when its field is missing.
     */
    double XMIN = 0.0;
    double YMIN = 0.0;
    double XMAX = 0.0;
    double YMAX = 0.0;
    /**
     * Set to 1 only when the map-data reply has no rows.
     */
    int noMapData = 0;
    /* liveData 人员数量集合arraylist*/
    List liveData  = null;
    
    /*用于控制图标过大*/
    int sizeTEXT = 30;
    
    /**
     * Scale at the last draw: set in sendMap after the extent and again by each drawLabels, then
     * compared in the zoom listener to tell zooming out from zooming in.
     */
    double defaultScale = 0.0;// 当前层级
    
    /**
     * Holds the formatted name line of the feature shown in the latest callout.
     */
    String valueKey = "";
    /**
     * Reads only the first row; the caller calls this only for a non-empty list. Each bound is
     * parsed from its string form, so a non-numeric value throws NumberFormatException up to the
     * caller's catch, which logs it and dismisses the dialog.
     */
    private void loadItem(List list) {
        Map<String,String> row = (Map<String,String>)list.get(0);
        if (row.get("XMIN")!=null) {
            XMIN= Double.valueOf(row.get("XMIN").toString()).doubleValue() ;
        }
        if (row.get("YMIN")!=null) {
            YMIN= Double.valueOf(row.get("YMIN").toString()).doubleValue() ;
        }
        if (row.get("XMAX")!=null) {
            XMAX= Double.valueOf(row.get("XMAX").toString()).doubleValue() ;
        }
        if (row.get("YMAX")!=null) {
            YMAX= Double.valueOf(row.get("YMAX").toString()).doubleValue() ;
        }
            
        // The host in MAPSERVERALL is swapped for the address read from the serverip property;
        // without MAPSERVERALL, serverurl stays empty.
        String ip = new ComnTools().getPropers("serverip");
        if (row.get("MAPSERVERALL")!=null) {
            /**
             * 地图服务IP地址配置文件
             */
            serverurl = row.get("MAPSERVERALL").toString();
            // 主机到端口前的 ":" 或路径前的 "/" 为止, 地址可以不带端口
            String host =
                    serverurl.substring(
                            serverurl.indexOf("//")+2
                            ).split("[:/]")[0];
            serverurl = serverurl.replace(host, ip);
            
        }
        
        // Runs only after serverurl is set, because sendMap builds every layer and task from it.
        sendMap();
    }
    
    /**
     * Builds all map layers and listeners from serverurl and the intent's applyid, then starts the
     * live-data load; it must run on the main thread after loadItem, since it touches mMapView.
     */
    public void sendMap() {
        
        // 地图
        applyid="people";
        Intent intent = getIntent();
        // The intent must carry extras; the applyid extra replaces the "people" default.
        applyid = intent.getExtras().getString("applyid");
        // 转义单引号，避免拼入查询条件
        if (applyid != null) {
            // Doubling each single quote keeps the value inside the quoted SQL literal, so "a'b"
            // becomes "a''b". The same escaped value feeds layerDefs, layerDefs2 and the query in
            // drawLabels.
            applyid = applyid.replace("'", "''");
        }
        
        dynamicLayer = new ArcGISDynamicMapServiceLayer(serverurl);
        layerDefs = new HashMap<Integer, String>();
        // Each of layers 0 to 3 gets the same filter; for applyid 7 the string is applyid='7'.
        layerDefs.put(0, "applyid='" + applyid + "'");
        layerDefs.put(1, "applyid='" + applyid + "'");
        layerDefs.put(2, "applyid='" + applyid + "'");
        layerDefs.put(3, "applyid='" + applyid + "'");
        
        layerDefs2 = new HashMap<String, String>();
        // String keys "0" to "3" mirror layerDefs for setLayerDefs on the identify parameters.
        layerDefs2.put("0", "applyid='" + applyid + "'");
        layerDefs2.put("1", "applyid='" + applyid + "'");
        layerDefs2.put("2", "applyid='" + applyid + "'");
        layerDefs2.put("3", "applyid='" + applyid + "'");
        
        // Filters are attached before the layer is added to the map.
        dynamicLayer.setLayerDefinitions(layerDefs);
        mMapView.addLayer(dynamicLayer);
        
        gl = new GraphicsLayer();
        SimpleRenderer rs= new SimpleRenderer(new SimpleFillSymbol(Color.RED));
        // gl is added after dynamicLayer, so the labels draw above the service image.
        mMapView.addLayer(gl);
        
        /* 人员定位初始化设置范围*/            
        Envelope env = new Envelope(38402161.7935,
                 3996694.4675, 38404919.8493, 3998105.8401);
        

        // The starting extent is a fixed literal envelope, not the XMIN to YMAX values read by
        // loadItem.
        mMapView.setExtent(env);
        mMapView.setMapBackground(0xFFFFFF, 0xFFFFFF, 10,10);

        // Captured right after setExtent, so the first zoom is compared with the starting scale.
        defaultScale = mMapView.getScale();

        //使TextView跟随地图缩放
        mMapView.setOnZoomListener(new OnZoomListener(){
			@Override
			public void preAction(float pivotX, float pivotY, double factor) {
			}

			// drawLabels resets defaultScale on every redraw, so each zoom is compared with the
			// scale of the previous draw, not the first one. An equal scale counts as zooming in.
			// Starting at 30 in steps of 5, labels go 25, 20 when zooming out and 35, 40, 45 when
			// zooming in, so the size stays within 20 to 45.
			@Override
			public void postAction(float pivotX, float pivotY, double factor) {
				double nowScale = mMapView.getScale();
				// Before live data arrives there is nothing to label, so zooms leave sizeTEXT
				// unchanged.
				if(liveData!=null){
					if(nowScale>defaultScale){//缩小
						if(sizeTEXT>20){
							sizeTEXT = sizeTEXT - 5;
						}					
					}else{//放大
						if(sizeTEXT<45){
							sizeTEXT = sizeTEXT + 5;
						}
					}
				// Redraws with the new size; drawLabels also resets defaultScale to the current
				// scale.
				drawLabels();}
				
			}
       
         });

        // Zoom-in taps call zoomTo with factor 2.0 and zoom-out taps with 0.5, both around the
        // current center.
        ZoomControls zoomCtl=(ZoomControls) findViewById(R.id.controlTool); 
        zoomCtl.setIsZoomInEnabled(true); 
        zoomCtl.setIsZoomOutEnabled(true); 
        zoomCtl.setOnZoomInClickListener(new View.OnClickListener(){ 
			@Override 
			public void onClick(View v) { 
				mMapView.zoomTo(mMapView.getCenter(), 2.0f); 
			} 
         }); 
        zoomCtl.setOnZoomOutClickListener(new View.OnClickListener(){ 
        	@Override 
        	public void onClick(View v) { 
        		mMapView.zoomTo(mMapView.getCenter(), 0.5f); 
			} 
         }); 
        
        // Identify is limited to layer 2, a tolerance of 30 and DPI 98, and filtered by layerDefs2
        // to the current applyid.
        params = new IdentifyParameters();
        
        params.setTolerance(30);
        params.setDPI(98);
        
        params.setLayers(new int[] { 2 });
        params.setLayerMode(0);
        params.setLayerDefs(layerDefs2); 


        mMapView.setOnSingleTapListener(new OnSingleTapListener() {

            private static final long serialVersionUID = 1L;

            @Override
            public void onSingleTap(float x, float y) {
                
                // Taps before the map has loaded are ignored.
                if(mMapView.isLoaded()){
                    Point identifyPoint = mMapView.toMapPoint(x, y);
                    
                    params.setGeometry(identifyPoint);
                    params.setSpatialReference(mMapView.getSpatialReference());
                    params.setMapHeight(mMapView.getHeight());
                    params.setMapWidth(mMapView.getWidth());
                    // The current extent is copied into a fresh envelope that the parameters then
                    // hold.
                    Envelope env = new Envelope();
                    mMapView.getExtent().queryEnvelope(env);
                    params.setMapExtent(env);
                    
                    
                    // A new task is needed for each tap, since an AsyncTask runs only once; the
                    // tapped point becomes the callout anchor.
                    new MyIdentifyTask(identifyPoint).execute(params);// 使用异步的任务，不在主线程中执行地图查询。
                }
               
                            
            }
        });
        
        progressDialog.dismiss();//关闭进度条
        // 图层 (gl) 建好后再取实时数据, 以免先到的数据无处标注
        loadLiveData();
    }
    /*读取服务器数据  用于GIS地图加载*/ 
    private void loadContent() {
        // A failed request leaves reply null, and the catch leaves the error report to
        // ServiceClient; the posted runnable still runs with that null.
        new Thread() {
            public void run() {  
                // requestData runs on this thread. The parsing and loadItem go to handler, which
                // was created with the activity on the main thread: loadItem changes mMapView and
                // needs that thread.
                Map<String, String> params = new HashMap<String, String>();
                // The date value is map here and psssd in loadLiveData; both go to the gisserver
                // request.
                params.put("date", "map");
                String reply = null;
                try {
                    reply = new ServiceClient(GIS_Ps_Tmp.this).requestData(
                            "gisserver", params);
                } catch (Exception e) {
                    // ServiceClient 已提示出错信息
                }
                // Copied into a final local so the posted runnable can read it.
                final String results = reply;
                handler.post(new Runnable() {                

                    @Override
                    public void run(){
                      try {
                         ObjectMapper mapper = new ObjectMapper();
                           // Jackson turns the JSON array into a List of Maps, which loadItem
                           // reads by key.
                           List list =
                                     mapper.readValue(results,
                                         List.class);
                        // With no rows, sendMap never runs, so serverurl, gl and the map layers
                        // stay unset, and noMapData marks that case.
                        if (list.size() <= 0) {
                            Toast toast =
                                         Toast.makeText(getApplicationContext(),
                                                 "没有该矿GIS数据", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.BOTTOM, 0, 0);
                            toast.show();
                            noMapData = 1;	
                            progressDialog.dismiss();
                      }else{
                            // Only a non-empty list reaches loadItem, which relies on row 0
                            // existing.
                            loadItem(list);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }  
                    }
                });
            }
        }.start();
    }
       
    /************************************************************************/
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.giszt);
        // 手动配置主题栏名称
        this.setAppTitle("人员监控");
        // 进度跳
        progressDialog = new ProgressDialog(this.getParent());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("加载中...");
        progressDialog.show();   
        
        // Must be set before loadContent, whose posted work adds layers to this view.
        mMapView = (MapView) findViewById(R.id.map);
        
        loadContent(); // 加载地理数据                      
        
        // Runs right away and does not wait for the map to load.
        addItems();
    }
    
    /**
     * Fetches the per-station counts. On the main thread, a non-empty reply replaces liveData and
     * triggers drawLabels, and an empty one shows a toast. It must run after sendMap, because
     * drawLabels uses gl and serverurl.
     */
    private void loadLiveData() {
        new Thread() {
            public void run() {  
                Map<String, String> params = new HashMap<String, String>();
                params.put("date", "psssd");
                String reply = null;
                try {
                    reply = new ServiceClient(GIS_Ps_Tmp.this).requestData("gisserver", params);
                } catch (Exception e) {
                    // ServiceClient 已提示出错信息
                }
                final String results = reply;
                handler.post(new Runnable() {                
                @Override
                public void run(){
                    try {
                        ObjectMapper mapper = new ObjectMapper();
                        // Parsed the same way as the map-data reply, into Maps keyed by stid and
                        // num.
                        List list = mapper.readValue(results,List.class);
                        
                        if(list.size()>0){
                            Log.i("list ", "size >0");
                            // liveData holds the per-station counts read by getLiveValue and gates the
                            // zoom listener. It is replaced only on a non-empty result.
                            liveData = list;
                            drawLabels();
                        }else{
                            Toast toast =
                                    Toast.makeText(getApplicationContext(),
                                            "没有数据", Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.BOTTOM, 0, 0);
                                    toast.show();
                        }
                        // Reached after both the empty and the non-empty branch.
                        progressDialog.dismiss();
           
                  }catch (Exception e) {e.printStackTrace();}                 
                }
               
                });
                
            }
        }.start();
    }
    
    /**
     * Records the current scale as the new baseline, clears every label, then queries layer 2 for
     * this applyid in the background; AsyncQueryTask's onPostExecute draws the new labels. For a
     * serverurl ending in /MapServer, the layer URL ends in /MapServer/2.
     */
    private void drawLabels() {
        defaultScale = mMapView.getScale();       
        
        // Labels are removed before the query, so they stay gone until the reply draws them again,
        // and stay gone if the query yields nothing.
        gl.removeAll();
        String layerUrl ="";
        layerUrl = serverurl.concat("/2");
        // Element 0 is the layer URL and element 1 the where clause; doInBackground needs both, or
        // it returns null.
        String[] queryParams = { layerUrl, "applyid='"+applyid+"'  "};        
        new AsyncQueryTask().execute(queryParams);

    }


    // Click event handler implementation for Identify option
    private class MyIdentifyTask extends
            AsyncTask<IdentifyParameters, Void, IdentifyResult[]> {

        /**
         * Created in onPreExecute on the main thread, before doInBackground uses it.
         */
        IdentifyTask mIdentifyTask;
        Point mAnchor;

        MyIdentifyTask(Point anchorPoint) {
            mAnchor = anchorPoint;
        }

        /**
         * Runs the identify request off the main thread; any failure is logged and yields null,
         * which onPostExecute treats as no result.
         */
        @Override
        protected IdentifyResult[] doInBackground(IdentifyParameters... params) {
            IdentifyResult[] mResult = null;

            if (params != null && params.length > 0) {
                IdentifyParameters mParams = params[0];
                try {
                    mResult = mIdentifyTask.execute(mParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return mResult;
        }

        /**
         * Keeps only the results whose display field has a value, then shows the callout at the
         * tap point if any remain; with none left, the callout is not touched.
         */
        @Override
        protected void onPostExecute(IdentifyResult[] results) {
            // 查询失败时没有结果
            if (results == null) {
                return;
            }
            // 得到执行的结果。例如注记，属性等。
            ArrayList<IdentifyResult> resultList = new ArrayList<IdentifyResult>();
            for (int index = 0; index < results.length; index++) {
                // For example, a result whose display field is NAME but has no NAME attribute is
                // dropped.
                if (results[index].getAttributes()
                                .get(results[index].getDisplayFieldName()) != null) {
                    resultList.add(results[index]);
                }
            }

            // The callout is capped at 500 by 400 and styled from R.xml.call before each show.
            Callout cal = mMapView.getCallout();
            cal.setMaxHeight(500);
            cal.setMaxWidth(400);
            cal.setStyle(R.xml.call);// call.xml
            if (resultList.size() > 0) {
                
                cal.show(mAnchor, createIdentifyContent(resultList));
            }
        }

        @Override
        protected void onPreExecute() {
            mIdentifyTask = new IdentifyTask(serverurl);
        }
    }

    /**
     * Builds the callout view from the first layer-2 result: results from other layers are skipped
     * and the loop stops after one match, so with no layer-2 result the table is empty. Each row
     * holds one TextView. EQUIPMENTNAME, EQUIPSPEC, AMT and REMARKS must all be present, because
     * toString on a missing attribute throws.
     */
    @SuppressWarnings("rawtypes")
    private ViewGroup createIdentifyContent(List<IdentifyResult> results) {
        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.HORIZONTAL);

        TableLayout tblot = new TableLayout(this);
        tblot.setOrientation(TableLayout.HORIZONTAL);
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
        for (int i = 0; i < results.size(); i++) {
            IdentifyResult curResult = results.get(i);
            // 关键字的图层id
            if (curResult.getLayerId() != 2) {
                continue;
            }
            Map map = curResult.getAttributes();
            String name = "设备名称： "
                    + map.get("EQUIPMENTNAME").toString();
            String guige = "设备规格："
                    + map.get("EQUIPSPEC").toString();
            String amt = "数量 ："
                    + map.get("AMT").toString();
            String remarks = "备注："
                    + map.get("REMARKS").toString();
            nameText.setText(name);
            guigeText.setText(guige);
            amtText.setText(amt);
            rmksText.setText(remarks);

            // Records the name line of the feature being shown.
            valueKey = name;
            
            nameRow.addView(nameText);
            guigeRow.addView(guigeText);
            amtRow.addView(amtText);
            rmksRow.addView(rmksText);

            tblot.addView(nameRow);
            tblot.addView(guigeRow);
            tblot.addView(amtRow);
            tblot.addView(rmksRow);
            // Only one feature is shown, because the four rows and TextViews are created once and
            // can take one parent.
            break;
        }

        // The table is wrapped in a horizontal LinearLayout that sizes to its content.
        layout.addView(tblot);
        return layout;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * The map pauses with the activity and is unpaused again in onResume.
     */
    @Override
    protected void onPause() {
            super.onPause();

            mMapView.pause();
            Log.i( "post", "-------ps ");
    }

    @Override
    public void onResume() {
            super.onResume();

            mMapView.unpause();
    }
    
    /**
     * Builds one action item that hides the callout and passes the list to addSettingItems.
     */
    public void addItems(){
        List<ActionItem> actionItems = new ArrayList<ActionItem>();  
        
        ActionItem clearItem =
                new ActionItem("清除" , new View.OnClickListener() {   
                    @Override   
                    public void onClick(final View v) {                                      
                        mMapView.getCallout().hide();                  
                    }
                });

        actionItems.add(clearItem);
        addSettingItems(actionItems);
    }
    
   
      /**
       * Runs an attribute query on one layer URL in the background, then draws the count labels on
       * the main thread into gl.
       */
      private class AsyncQueryTask extends
      AsyncTask<String, Void, FeatureSet> {

  @Override
  protected void onPreExecute() {
  }

  @Override
  protected FeatureSet doInBackground(String... params) {

      FeatureSet result = null;
      // With fewer than two parameters no query runs and the result is null, so nothing is drawn.
      if (params != null && params.length > 1) {
          // ACTUALTIMEID is the field matched against stid in liveData when labels are drawn.
          String[] outFields = {"EQUIPSPEC", "EQUIPMENTNAME", "REMARKS",
                 "EQUIPMENTTYPE", "ACTUALTIMEID", "URLID",
                "APPLYID" };

          String url = params[0];// url

          Query query = new Query();
          String whereClause = params[1];
          
          // Geometry is returned in spatial reference 2414, so each feature comes back with a
          // position to label.
          SpatialReference sr = SpatialReference.create(2414);
          query.setOutSpatialReference(sr);
          query.setReturnGeometry(true);
          query.setWhere(whereClause);
          query.setOutFields(outFields);
          QueryTask qTask = new QueryTask(url);
          try {
              result = qTask.execute(query);
          } catch (Exception e) {
              e.printStackTrace();
          }
      }
      return result;
  }
  
  /**
   * Scans liveData for the first row whose trimmed stid equals key and returns its num. Returns "" when
   * liveData is null, nothing matches or num is absent.
   */
  public String getLiveValue(String key){
      String result = "";
      if(liveData!=null){
       for(int i=0;i<liveData.size();i++){
           Map<String,String> row = (Map<String,String>)liveData.get(i);
            String stid = "";
            if(row.get("stid")!=null){stid = row.get("stid").toString().trim();} 
          String num = "";
            if(row.get("num")!=null){num = row.get("num").toString();}        
                  
          // The stid is trimmed but the key is not; a stid of " 12 " becomes "12" and matches key
          // "12".
          if(stid.equals(key)){
               result=num;
               break;
           } 
        }
      }
      return result;
  }
  

  /**
   * For each feature with a non-empty ACTUALTIMEID, looks up its live count and adds a blue text
   * graphic of size sizeTEXT, so a count of 5 shows "5人". Features without a matching count get no
   * label, and a null result draws nothing.
   */
  @Override
  protected void onPostExecute(FeatureSet result) {
	  
	 Point pps = new Point(38403735.4210, 3998080.7810);
      
      SimpleMarkerSymbol se = new SimpleMarkerSymbol(Color.RED,40,SimpleMarkerSymbol.STYLE.DIAMOND);
      
      Drawable ds = getBaseContext().getResources().getDrawable(R.drawable.demo);
      ds.setAlpha(90);
      PictureMarkerSymbol pm = new PictureMarkerSymbol(ds);
      
      if (result != null) {
          Graphic[] grs = result.getGraphics();

          if (grs.length > 0) {
              
              for (int i = 0; i < grs.length; i++) {
            	 // Layer 2 features must have point geometry, because each one is cast to Point.
            	 Point featurePoint = (Point)grs[i].getGeometry();
                 Map attributes = grs[i].getAttributes();
                                 
                 if(attributes.get("ACTUALTIMEID")!=null){
	                 if(!attributes.get("ACTUALTIMEID").toString().equals("")){	                	 
	                 String ACTUALTIMEID = attributes.get("ACTUALTIMEID").toString();

	                // The label sits 10 map units above the feature, in the query's output spatial
	                // reference.
	                Point labelPoint = new Point(featurePoint.getX(),featurePoint.getY()+10);
	                Random random = new Random();
	                double randomNum = random.nextDouble();	                
	                
	                // An empty string means liveData has no row for this id, so the feature gets
	                // no label.
	                String count = getLiveValue(ACTUALTIMEID);//得到相应的 第二列
	                if(!count.equals("")){
    	                // Size comes from sizeTEXT, so a zoom's size change shows on the redraw
    	                // the zoom listener starts.
    	                TextSymbol tsp = new TextSymbol(sizeTEXT,count+"人",Color.BLUE);                
                      gl.addGraphic(new Graphic(labelPoint, tsp)); 	                
    	            }
                  }
              }
                 
              }           
            }
        }
  }

    /************************************************/

}
}
