/*
 * Shows an ArcGIS map of one facility's equipment and labels each equipment point with its latest
 * sensor reading. onCreate opens a progress dialog and calls loadContent, which fetches the map
 * configuration on a worker thread. The reply is posted to the main-thread handler and passed to
 * loadItem, which sets serverurl and then calls sendMap. sendMap builds the filtered dynamic
 * layer, the label GraphicsLayer, the zoom and tap handlers, and then starts loadLiveData. The
 * sensor rows are kept in liveData, and drawLabels queries sublayer 2 through AsyncQueryTask to
 * draw one coloured text label per matched feature. Taps run MyIdentifyTask, which shows the first
 * sublayer-2 hit in a callout.
 */
package com.prinerel.mes.ui.gis;

import android.app.ProgressDialog;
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
 * 监控类的GIS单位的安全特种设备统计
 */

@SuppressWarnings("serial")
public class GIS_Aj_Tmp extends BaseUIActivity {

    Button zybutton;
    Button aJButton;
    Button sTbutton;
    Button clearsbutton;
    Button zTButton;
    Button clearButton;
    Button layerButton;
    MapView mMapView;
    /**
     * Built once in sendMap with the fixed tolerance, layers and filters. Each tap overwrites only
     * the geometry, spatial reference, map size and extent before the parameters are handed to
     * MyIdentifyTask.
     */
    IdentifyParameters params;
    private ProgressDialog progressDialog;
    protected Handler handler = new Handler();
    final String[] layerNamesAj = {"人员监控", "产量监控", "安全监控"};
    final String[] layerValuesAj = {"people", "chanliang", "aqjkxtt"};
    int selectedLayerIndex = -1;
    /**
     * Read from the launching intent in sendMap. It is quoted into every layer filter and into the
     * label query, so all map content is limited to this one applyid.
     */
    String applyid = "";
    /**
     * Starts empty and is set only by loadItem from MAPSERVERALL. It is the base URL for the
     * dynamic layer and the identify task, and with "/2" appended it is the URL of the label
     * query.
     */
    String serverurl = "";
    /**
     * Parsed in loadItem from the first configuration row. Each value stays 0 when its key is
     * absent.
     */
    double XMIN = 0, YMIN = 0, XMAX = 0, YMAX = 0;
    int noMapData = 0;
    /**
     * Each element is a row map read with the keys sensor_id, status, value and sensor_unit. It
     * stays null until a sensor reply with at least one row arrives.
     */
    List liveData = null;
    /**
     * Font size of the text labels. It starts at 30, and the zoom listener moves it in steps of 5
     * within 20 to 45.
     */
    int sizeTEXT = 30;
    /**
     * Holds only the reading labels. drawLabels clears it before each new query, so labels never
     * pile up across redraws.
     */
    GraphicsLayer gl;
    /**
     * Map scale at the last label redraw, which the zoom listener compares with the new scale.
     */
    double defaultScale = 0;
    /**
     * Integer-keyed filters for the dynamic layer. layerDefs2 holds the same filters with string
     * keys for the identify parameters.
     */
    HashMap<Integer, String> layerDefs;
    ArcGISDynamicMapServiceLayer dynamicLayer;
    HashMap<String, String> layerDefs2;
    /**
     * Set to the name line last shown in a callout.
     */
    String valueKey = "";

    /**
     * The caller passes only a non-empty list, and only its first row is read. A non-numeric
     * extent value makes Double.valueOf throw, and the runnable in loadContent catches that and
     * dismisses the dialog, so sendMap never runs.
     */
    private void loadItem(List list) {
        @SuppressWarnings("unchecked")
        Map<String, String> row = (Map<String, String>) list.get(0);
        if (row.get("XMIN") != null) {
            XMIN = Double.valueOf(row.get("XMIN").toString());
        }
        if (row.get("YMIN") != null) {
            YMIN = Double.valueOf(row.get("YMIN").toString());
        }
        if (row.get("XMAX") != null) {
            XMAX = Double.valueOf(row.get("XMAX").toString());
        }
        if (row.get("YMAX") != null) {
            YMAX = Double.valueOf(row.get("YMAX").toString());
        }
        // ip is the value looked up under "serverip". It replaces the host part of the configured
        // service URL.
        String ip = new ComnTools().getPropers("serverip");
        if (row.get("MAPSERVERALL") != null) {
            serverurl = row.get("MAPSERVERALL").toString();
            // 主机到端口前的 ":" 或路径前的 "/" 为止, 地址可以不带端口
            String host = serverurl.substring(serverurl.indexOf("//") + 2)
                    .split("[:/]")[0];
            serverurl = serverurl.replace(host, ip);
        }
        sendMap();
    }

    /**
     * Must run on the main thread after mMapView is assigned and serverurl is set, because the
     * layers, listeners and the identify task all read them.
     */
    public void sendMap() {

        applyid = "people";
        Bundle extras = getIntent().getExtras();
        applyid = extras.getString("applyid");

        dynamicLayer = new ArcGISDynamicMapServiceLayer(serverurl);

        // The value is quoted by toSqlLiteral, so an applyid containing a quote stays one literal.
        // The same filter string feeds both definition maps.
        String applyidFilter = "applyid=" + toSqlLiteral(applyid);

        // Sublayers 0 to 3 all get the same filter, so each one draws only features of this
        // applyid.
        layerDefs = new HashMap<Integer, String>();
        layerDefs.put(0, applyidFilter);
        layerDefs.put(1, applyidFilter);
        layerDefs.put(2, applyidFilter);
        layerDefs.put(3, applyidFilter);

        layerDefs2 = new HashMap<String, String>();
        layerDefs2.put("0", applyidFilter);
        layerDefs2.put("1", applyidFilter);
        layerDefs2.put("2", applyidFilter);
        layerDefs2.put("3", applyidFilter);

        dynamicLayer.setLayerDefinitions(layerDefs);

        // The dynamic layer is added before gl, so the labels in gl are drawn on top of the map.
        mMapView.addLayer(dynamicLayer);
        gl = new GraphicsLayer();

        new SimpleRenderer(new SimpleFillSymbol(Color.RED));
        mMapView.addLayer(gl);

        // set the map extent
        Envelope env = new Envelope(3.84021617935E7, 3.9966944675E6,
                3.84049198493E7, 3.9981058401E6);
        // The view opens on this fixed envelope.
        mMapView.setExtent(env);
        mMapView.setMapBackground(0xffffff, 0xffffff, 10, 10);

        // Taken right after the extent is set, so the first zoom is compared with the opening
        // scale.
        defaultScale = mMapView.getScale();

        mMapView.setOnZoomListener(new OnZoomListener() {

            @Override
            public void preAction(float pivotX, float pivotY, double factor) {
            }

            @Override
            public void postAction(float pivotX, float pivotY, double factor) {
                // Scale here is the map scale denominator, so a larger value means the view is
                // zoomed further out. defaultScale is reset on every redraw in drawLabels, so each
                // zoom is compared with the scale of the previous redraw. Labels shrink by 5 when
                // zooming out and grow by 5 when zooming in, kept between 20 and 45. For example,
                // 30 goes to 25 and then 20, and 30 goes to 35, 40 and then 45.
                double nowScale = mMapView.getScale();// 当前显示比例尺
                // Labels are only redrawn once sensor data has arrived in liveData.
                if (liveData != null) {
                    if (nowScale > defaultScale) {
                        if (sizeTEXT > 20)
                            sizeTEXT -= 5;
                    } else {
                        if (sizeTEXT < 45)
                            sizeTEXT += 5;
                    }
                    drawLabels();
                }
            }
        });
        ZoomControls zoomCtl = (ZoomControls) findViewById(R.id.controlTool);

        zoomCtl.setIsZoomInEnabled(true);
        zoomCtl.setIsZoomOutEnabled(true);
        zoomCtl.setOnZoomInClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // zoomTo with 2.0 zooms in around the current centre, and 0.5 zooms out.
                mMapView.zoomTo(mMapView.getCenter(), 2.0f);
            }

        });
        zoomCtl.setOnZoomOutClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mMapView.zoomTo(mMapView.getCenter(), 0.5f);
            }

        });
        params = new IdentifyParameters();
        // A tap counts as a hit within this tolerance. The DPI is used with the map size and
        // extent set on each tap.
        params.setTolerance(30);
        params.setDPI(98);
        // Only sublayer 2 is identified. This matches the "/2" query in drawLabels and the layer
        // filter in createIdentifyContent.
        params.setLayers(new int[]{2});
        params.setLayerMode(0);
        // Identify applies the same applyid filter as the drawn layer, so hidden features of other
        // applyids can't be hit.
        params.setLayerDefs(layerDefs2);
        // 开始进行命中查询
        mMapView.setOnSingleTapListener(new OnSingleTapListener() {

            private static final long serialVersionUID = 1L;

            public void onSingleTap(float x, float y) {
                // Taps before the map has loaded are ignored, because toMapPoint and the extent
                // need a loaded map.
                if (!mMapView.isLoaded()) {
                    return;
                }
                Point identifyPoint = mMapView.toMapPoint(x, y);
                // 进行命中查询
                params.setGeometry(identifyPoint); // 点选位置
                // set the spatial reference of the map
                params.setSpatialReference(mMapView.getSpatialReference());
                // Screen size and extent let identify turn the tolerance into a distance on the
                // map.
                params.setMapHeight(mMapView.getHeight());
                params.setMapWidth(mMapView.getWidth());

                Envelope env = new Envelope();
                mMapView.getExtent().queryEnvelope(env);
                params.setMapExtent(env);

                // execute the identify task off the UI thread
                new MyIdentifyTask(identifyPoint).execute(params);
            }

        });
        // Closes the spinner as soon as the map is set up. loadLiveData dismisses it again when
        // the sensor reply is handled.
        progressDialog.dismiss();
        // 图层 (gl) 建好后再取实时数据, 以免先到的数据无处标注
        loadLiveData();
    }

    /**
     * Sends the request with "date"="map" to "gisserver". If the request throws, reply stays null
     * and parsing it is left to the posted runnable, whose catch dismisses the dialog.
     */
    private void loadContent() {
        new Thread() {
            public void run() {
                // The request runs on this thread. Only the parsing and the map setup in loadItem
                // are posted to the main-thread handler, where views may be touched.
                Map<String, String> params = new HashMap<String, String>();
                params.put("date", "map");
                String reply = null;
                try {
                    ServiceClient sc = new ServiceClient(
                            GIS_Aj_Tmp.this);
                    reply = sc.requestData(
                            "gisserver", params);
                } catch (Exception e) {
                    // ServiceClient 已提示出错信息
                }
                final String resultStr = reply;
                // The handler was created on the main thread, so the parsing, loadItem and the
                // toast all run there.
                GIS_Aj_Tmp.this.handler.post(new Runnable() {

                    @SuppressWarnings("unchecked")
                    public void run() {
                        try {
                            ObjectMapper objectMapper = new ObjectMapper();
                            List list = objectMapper.readValue(resultStr,
                                    List.class);
                            // An empty list shows a toast and dismisses the dialog without
                            // building any map layers.
                            if (list.size() > 0) {
                                loadItem(list);
                            } else {
                                Toast toast = Toast.makeText(getApplicationContext(), "没有该矿GIS数据", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.BOTTOM, 0, 0);
                                toast.show();
                                // noMapData marks that the service returned no map configuration.
                                noMapData = 1;
                                progressDialog.dismiss();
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

    /**
     * The order matters: mMapView is found before loadContent starts, and the reply is posted back
     * only after onCreate returns, so sendMap always sees the view.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.giszt);
        setAppTitle("安全监控");

        // The dialog is built on the parent activity's context.
        progressDialog = new ProgressDialog(this.getParent());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("加载中...");
        progressDialog.show();

        mMapView = (MapView) findViewById(R.id.map);


        loadContent();

        addItems();

    }

    /**
     * Sends the "ssd" request the same way as loadContent. Sensor rows replace liveData and are
     * labelled at once, and an empty reply leaves any earlier liveData and labels in place.
     */
    private void loadLiveData() {
        new Thread() {
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("date", "ssd");
                String reply = null;
                try {
                    ServiceClient sc = new ServiceClient(
                            GIS_Aj_Tmp.this);
                    reply = sc.requestData(
                            "gisserver", params);
                } catch (Exception e) {
                    // ServiceClient 已提示出错信息
                }
                final String resultStr = reply;
                GIS_Aj_Tmp.this.handler.post(new Runnable() {
                    @SuppressWarnings("unchecked")
                    public void run() {
                        try {
                            ObjectMapper objectMapper = new ObjectMapper();
                            List list = objectMapper.readValue(resultStr,
                                    List.class);
                            if (list.size() > 0) {
                                Log.i("list ", "size >0");
                                // liveData is kept so that later zoom redraws can rebuild labels
                                // without a new request.
                                liveData = list;// 及时数据传送给全局变量
                                drawLabels();
                            } else {
                                Toast toast = Toast.makeText(getApplicationContext(), "没有数据", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.BOTTOM, 0, 0);
                                toast.show();
                            }
                            // The dialog is dismissed on both the data and no-data paths. A
                            // parsing exception goes to the catch below, which only logs it.
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Called after a sensor reply and after each zoom. The old labels are removed at once, and new
     * ones appear only when the asynchronous query returns.
     */
    private void drawLabels() {
        // drawLabels needs gl and serverurl, which sendMap sets.
        defaultScale = mMapView.getScale();
        gl.removeAll();
        String layerPath = "/2";
        String url = serverurl.concat(layerPath);
        // Uses the same quoted applyid filter as the layer definitions.
        String stringQuery = "applyid=" + toSqlLiteral(applyid) + "  ";
        String[] queryPara = {url, stringQuery};
        new AsyncQueryTask().execute(queryPara);
    }

    /**
     * Wraps the value in single quotes and doubles any quote inside. For example, a'b becomes
     * 'a''b', and a null value becomes 'null'.
     */
    private static String toSqlLiteral(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * Returns a horizontal layout that wraps a table. Only the first result from layer 2 fills the
     * four rows, and when no such result exists the layout is empty. The EQUIPMENTNAME, EQUIPSPEC,
     * AMT and REMARKS attributes must be present, because toString is called on each.
     */
    private ViewGroup createIdentifyContent(List<IdentifyResult> results) {
        LinearLayout ll = new LinearLayout(this);
        ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ll.setOrientation(LinearLayout.HORIZONTAL);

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
        // only the first result of layer 2 is shown
        for (int i = 0; i < results.size(); i++) {
            IdentifyResult identifyResult = results.get(i);
            if (identifyResult.getLayerId() != 2) continue;
            Map mapvalue = identifyResult.getAttributes();
            String name = "设备名称： "
                    + mapvalue.get("EQUIPMENTNAME").toString();
            String guige = "设备规格：" + mapvalue.get("EQUIPSPEC").toString();
            String amt = "数量 ：" + mapvalue.get("AMT").toString();
            String remarks = "备注：" + mapvalue.get("REMARKS").toString();

            nameText.setText(name);
            guigeText.setText(guige);
            amtText.setText(amt);
            rmksText.setText(remarks);

            // Records the full name line, prefix included, as shown in the callout.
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

        ll.addView(tblot);

        return ll;
    }

    /**
     * Creates the IdentifyTask on the UI thread and runs it in the background. It anchors the
     * callout at the tapped map point.
     */
    private class MyIdentifyTask extends
            AsyncTask<IdentifyParameters, Void, IdentifyResult[]> {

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
                try {
                    // Any failure is logged and leaves mResult null, and onPostExecute then
                    // returns without showing anything.
                    mResult = mIdentifyTask.execute(mParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return mResult;
        }

        @Override
        protected void onPostExecute(IdentifyResult[] results) {
            if (results == null) {
                return;
            }
            ArrayList<IdentifyResult> resultList = new ArrayList<IdentifyResult>();
            Map attributes;
            // Keeps only the results whose display field has a value.
            for (int i = 0; i < results.length; i++) {
                attributes = results[i].getAttributes();
                // skip cases where identify result value is null. This will
                // avoid exceptions
                if (attributes.get(results[i].getDisplayFieldName()) == null) {
                    continue;
                }
                resultList.add(results[i]);
            }
            // The map's single callout is reused and restyled on every tap. It is shown only when
            // at least one result survives the filter, so a miss leaves any open callout as it
            // was.
            Callout cal = mMapView.getCallout();
            cal.setMaxHeight(500);
            cal.setMaxWidth(400);
            cal.setStyle(R.xml.call);

            if (resultList.size() > 0) {
                cal.show(mAnchor, createIdentifyContent(resultList));
            }

        }

        @Override
        protected void onPreExecute() {

            // serverurl is read here, so the identify task always targets the current service URL.
            mIdentifyTask = new IdentifyTask(serverurl);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses and resumes the map view along with the activity lifecycle.
        mMapView.pause();
        Log.i("post", "-------ps ");
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.unpause();
    }

    // 设置右上的菜单选项
    public void addItems() {
        List<ActionItem> items = new ArrayList<ActionItem>();
        items.add(new ActionItem("清除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMapView.getCallout().hide();
            }
        }));

        addSettingItems(items);
    }

    /**
     * Expects params[0] to be the layer URL and params[1] the where clause. With fewer than two
     * parameters it returns null and no labels are drawn.
     */
    private class AsyncQueryTask extends
            AsyncTask<String, Void, FeatureSet> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected FeatureSet doInBackground(String... params) {

            // request graphic objects for display
            if (params == null || params.length <= 1) {
                return null;
            }
            // ACTUALTIMEID links a feature to a sensor record in liveData through getLiveValue.
            String outFields[] = {"EQUIPSPEC", "EQUIPMENTNAME", "REMARKS",
                    "EQUIPMENTTYPE", "ACTUALTIMEID", "URLID", "APPLYID"};
            String url = params[0];
            Query query = new Query();
            String whereClause = params[1];
            // Geometry is returned in the spatial reference with WKID 2414, so each feature point
            // can be used directly as a label anchor on gl.
            SpatialReference sr = SpatialReference.create(2414);
            query.setOutSpatialReference(sr);
            query.setReturnGeometry(true);
            query.setWhere(whereClause);
            query.setOutFields(outFields);
            QueryTask qTask = new QueryTask(url);
            FeatureSet featureSet = null;
            try {

                // A failed query is logged and yields null, which onPostExecute skips.
                featureSet = qTask.execute(query);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return featureSet;
        }

        /**
         * Returns "status;value;unit" for the first sensor record whose sensor_id equals key.
         * Returns "" when liveData is null or nothing matches.
         */
        public String getLiveValue(String key) {
            String result = "";
            if (liveData != null) {
                for (int i = 0; i < liveData.size(); i++) {
                    @SuppressWarnings("unchecked")
                    Map<String, String> row = (Map<String, String>) liveData.get(i);
                    String sensor_id = "";
                    if (row.get("sensor_id") != null)
                        sensor_id = row.get("sensor_id").toString().trim();

                    String status = "";
                    if (row.get("status") != null)
                        status = row.get("status").toString();
                    String value = "";
                    if (row.get("value") != null)
                        value = row.get("value").toString();
                    String sensor_unit = "";
                    if (row.get("sensor_unit") != null)
                        sensor_unit = row.get("sensor_unit").toString();
                    if (sensor_id.equals(key)) {
                        result = status + ";" + value + ";" + sensor_unit;
                        break;
                    }
                }
            }
            return result;
        }

        // while the features are returned by the QueryTask, iterate
        // through the graphics and add them to the GraphicsLayer
        protected void onPostExecute(FeatureSet result) {
            Point pnt = new Point(3.8403735421E7, 3.998080781E6);
            SimpleMarkerSymbol sp = new SimpleMarkerSymbol(Color.RED, 40,
                    SimpleMarkerSymbol.STYLE.DIAMOND);
            Drawable d = getBaseContext().getResources().getDrawable(
                    R.drawable.demo);
            d.setAlpha(90);
            PictureMarkerSymbol picsmple = new PictureMarkerSymbol(d);
            if (result == null) {
                return;
            }
            TextSymbol textsymbol;
            Graphic[] grs = result.getGraphics();
            if (grs.length > 0) {
                for (int i = 0; i < grs.length; i++) {
                    Point featurePoint = (Point) grs[i].getGeometry();
                    Map attributes = grs[i].getAttributes();

                    if (attributes.get("ACTUALTIMEID") != null
                            && !attributes.get("ACTUALTIMEID").toString().equals("")) {
                        String ACTUALTIMEID = attributes.get("ACTUALTIMEID").toString();
                        // The label sits 10 map units above the feature point, so it does not
                        // cover the point symbol.
                        Point labelPoint = new Point(featurePoint.getX(), featurePoint.getY() + 10);
                        Random random = new Random();
                        double randomNum = random.nextDouble();
                        String reading = getLiveValue(ACTUALTIMEID);
                        // A status must be non-empty for its label to be drawn. With an empty
                        // status the string starts with ";", indexOf returns 0 and the feature
                        // gets no label. The limit -1 keeps an empty value or unit as "".
                        if (reading.indexOf(";") > 0) {
                            String[] split = reading.split(";", -1);
                            String value = split[1];
                            String status = split[0];
                            String unit = split[2];
                            // A status of "正常" draws the label in blue, and any other status draws
                            // it in red. For example, "报警;3.2;%" with size 30 gives a red "3.2 %".
                            if (!status.equals("正常")) {
                                textsymbol = new TextSymbol(sizeTEXT, value + " " + unit, Color.RED);
                            } else {
                                textsymbol = new TextSymbol(sizeTEXT, value + " " + unit, Color.BLUE);
                            }

                            Graphic labelGraphic = new Graphic(labelPoint, textsymbol);
                            Graphic ds2 = new Graphic(labelPoint, picsmple);
                            gl.addGraphic(labelGraphic);
                        }

                    }
                }
            }
        }
    }

}
