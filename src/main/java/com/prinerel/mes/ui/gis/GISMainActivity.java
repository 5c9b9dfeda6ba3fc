/*
 * Shows a tiled map service configured in server.properties, opened on a configured extent, with
 * zoom buttons and tap-to-identify. A single tap converts the screen point to map coordinates,
 * writes it and the current view into the shared IdentifyParameters, and starts a MyIdentifyTask.
 * That task builds its IdentifyTask on the UI thread, queries in the background, then keeps
 * results whose display field has a value. It shows them in the map callout at the tapped point,
 * built by createIdentifyContent.
 */
package com.prinerel.mes.ui.gis;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.esri.android.map.Callout;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.tasks.ags.identify.IdentifyParameters;
import com.esri.core.tasks.ags.identify.IdentifyResult;
import com.esri.core.tasks.ags.identify.IdentifyTask;
import com.prinerel.mes.R;
import com.prinerel.mes.ui.BaseUIActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 煤矿概览
 */
public class GISMainActivity extends BaseUIActivity {
    MapView map = null;
    ArcGISTiledMapServiceLayer tileLayer;
    IdentifyParameters params;
    private ProgressDialog progressDialog;
    String serverurl = ""; //地图服务地址
    String valueKey = "";
    /**
     * Holds the last NAME shown in a callout, including the appended padding spaces.
     */
    String nameKey = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gis_main);
        setAppTitle("煤矿概览");
        // The dialog is created on the parent activity, so getParent() must not be null here.
        progressDialog = new ProgressDialog(getParent());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("加载中...");
        progressDialog.show();

        map = (MapView) findViewById(R.id.map);
        //获取属性文件的参数值
        ComnTools comnTools = new ComnTools();
        serverurl = comnTools.getPropers("shengmap");
        // If a corner key is missing, getPropers returns null and Double.valueOf throws, so
        // shengmap and all four corner keys must be present.
        double sXMIN = Double.valueOf(comnTools.getPropers("sXMIN")); //左下角x值
        double sYMIN = Double.valueOf(comnTools.getPropers("sYMIN")); //左下角y值
        double sXMAX = Double.valueOf(comnTools.getPropers("sXMAX")); //右上角x值
        double sYMAX = Double.valueOf(comnTools.getPropers("sYMAX")); //右上角y值
        //设定参数
        tileLayer = new ArcGISTiledMapServiceLayer(serverurl);
        map.addLayer(tileLayer);
        // Envelope takes minimum x, minimum y, maximum x and maximum y, so the view opens on the
        // rectangle between the configured lower-left and upper-right corners.
        map.setExtent(new Envelope(sXMIN, sYMIN, sXMAX, sYMAX));
        map.setMapBackground(0xffffff, 0xffffff, 10, 10);

        params = new IdentifyParameters();
        // Matches within 30 pixels of the tap; new int[1] holds a single 0, so only layer 0 is
        // requested, which is the layer createIdentifyContent reads.
        params.setTolerance(30);
        params.setDPI(98);
        params.setLayers(new int[1]);
        // 识别模式
        params.setLayerMode(0);

        map.setOnSingleTapListener(new OnSingleTapListener() {
            private static final long serialVersionUID = 1L;

            public void onSingleTap(float x, float y) {
                // Taps are ignored until the map has loaded.
                if (map.isLoaded()) {
                    Point identifyPoint = map.toMapPoint(x, y);
                    // Update the parameter using the point clicked
                    params.setGeometry(identifyPoint);
                    params.setSpatialReference(map.getSpatialReference());
                    params.setMapHeight(map.getHeight());
                    params.setMapWidth(map.getWidth());
                    // Update the map extent used by the identify operation
                    Envelope env = new Envelope();
                    map.getExtent().queryEnvelope(env);
                    params.setMapExtent(env);

                    // Create the task and execute it
                    new MyIdentifyTask(identifyPoint).execute(params);
                }
            }

        });

        ZoomControls zoomCtl = (ZoomControls) findViewById(R.id.controlTool1);
        zoomCtl.setIsZoomInEnabled(true);
        zoomCtl.setIsZoomOutEnabled(true);

        zoomCtl.setOnZoomInClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A factor of 2.0 zooms in around the current center; the zoom-out listener uses
                // 0.5, the inverse.
                map.zoomTo(map.getCenter(), 2.0f);
            }
        });
        zoomCtl.setOnZoomOutClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                map.zoomTo(map.getCenter(), 0.5f);
            }
        });

        // onCreate does not wait for tiles, so the dialog is dismissed as soon as the layer and
        // listeners are set up.
        progressDialog.dismiss();
    }
    /**
     * Builds a vertical callout body. The first row holds the NAME of the first layer-0 result
     * followed by a 120-pixel spacer, and the second holds three labels with fixed red values 168,
     * 12 and 11. When no result comes from layer 0, the name row stays empty.
     */
    private ViewGroup createIdentifyContent(List<IdentifyResult> results) {
        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout nameRow = new LinearLayout(this);
        nameRow.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        nameRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout countRow = new LinearLayout(this);
        countRow.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        countRow.setOrientation(LinearLayout.HORIZONTAL);
        
        Button xqButton = new Button(this);
        Button ktButton = new Button(this);
        

        TextView jxPeople = new TextView(this);
        TextView jxPeopleValue = new TextView(this);

        TextView psBj = new TextView(this);
        TextView psBjValue = new TextView(this);

        TextView wsBj = new TextView(this);
        TextView wsBjValue = new TextView(this);
        
        TextView kName = new TextView(this);
        TextView spacer =  new TextView(this);
        TextView spacer2 = new TextView(this);
        
        spacer.setText(" ");
        spacer.setWidth(120);
        spacer2.setText(" ");
        spacer2.setWidth(120);
        xqButton.setText("详情");
        xqButton.setWidth(100);
        ktButton.setText("矿图");
        ktButton.setWidth(100);
        jxPeople.setText("井下人数 :");
        jxPeople.setWidth(120);
        jxPeopleValue.setText("168");
        jxPeopleValue.setTextColor(Color.RED);
        jxPeopleValue.setWidth(70);
        
        psBj.setText("人员报警:");
        psBj.setWidth(120);
        psBjValue.setText("12");
        psBjValue.setTextColor(Color.RED);
        psBjValue.setWidth(40);

        wsBj.setText("瓦斯报警 :");
        wsBj.setWidth(120);
        wsBjValue.setText("11");
        wsBjValue.setTextColor(Color.RED);
        wsBjValue.setWidth(40);

        ktButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

            }
        });

        xqButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

            }
        });
      //取出 NAME 属性, 做为详细的key值
        for (int i = 0; i < results.size(); i++) {
            IdentifyResult curResult = results.get(i);
            if (curResult.getLayerId() != 0)
                continue;
            @SuppressWarnings("rawtypes")
			Map attributes = curResult.getAttributes();

            // NAME must exist in the attributes or toString throws; the trailing spaces widen the
            // label and are kept in nameKey too.
            String name = attributes.get("NAME").toString() + "       ";
            nameKey = name;
            kName.setText(name);
            kName.setWidth(140);
            nameRow.addView(kName);
            nameRow.addView(spacer);
            // Stopping at the first match matters: kName and spacer can be added to only one parent,
            // and a second addView would throw.
            break;
        }
        
        countRow.addView(jxPeople);
        countRow.addView(jxPeopleValue);
        countRow.addView(psBj);
        countRow.addView(psBjValue);
        countRow.addView(wsBj);
        countRow.addView(wsBjValue);

        layout.addView(nameRow);
        layout.addView(countRow);
        return layout;
    }
    /**
     * A new task is made per tap because an AsyncTask instance can execute only once; mAnchor
     * keeps the tapped map point for placing the callout.
     */
    private class MyIdentifyTask extends
    AsyncTask<IdentifyParameters, Void, IdentifyResult[]> {

	IdentifyTask mIdentifyTask;

	Point mAnchor;

	MyIdentifyTask(Point anchorPoint) {
	    mAnchor = anchorPoint;
	}

	protected IdentifyResult[] doInBackground(IdentifyParameters... params) {

	    IdentifyResult[] mResult = null;
	    // A null result, from missing parameters or a failed query, makes onPostExecute return
	    // without touching the callout.
	    if (params == null || params.length <= 0)
		return mResult;
	    IdentifyParameters mParams = params[0];
	    try {
		// mIdentifyTask was created in onPreExecute, which AsyncTask runs on the UI thread before
		// doInBackground.
		mResult = mIdentifyTask.execute(mParams);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	    return mResult;

	}

	protected void onPostExecute(IdentifyResult[] results) {

	    if (results == null)
		return;

	    ArrayList<IdentifyResult> resultList = new ArrayList<IdentifyResult>();

	    // Keeps only results whose display-field attribute is non-null; for example, two results
	    // where one lacks that value leave a list of one.
	    for (int index = 0; index < results.length; index++) {
		if (results[index].getAttributes().get(
			results[index].getDisplayFieldName()) != null) {
		    resultList.add(results[index]);
		}
	    }
	    Callout cal = map.getCallout();
	    cal.setMaxHeight(600);
	    cal.setMaxWidth(1000);
	    // With no kept results the callout is left as it was, not hidden.
	    if (resultList.size() > 0) {
		cal.show(mAnchor, createIdentifyContent(resultList));
	    }
	}

	protected void onPreExecute() {
	    mIdentifyTask = new IdentifyTask(serverurl);
	}

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds one item with id 2 and order 1; onOptionsItemSelected switches on this id.
        menu.add(0, 2, 1, "\ufffd\ufffd\u04b3").setIcon(
                android.R.drawable.ic_btn_speak_now);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        // Selecting id 2 finishes the activity and then continues into case 3, which also hides
        // the callout; the method returns false in every case.
        switch (item.getItemId()) {
        case 2:
            Toast.makeText(this, "\ufffd\ufffd\u04b3", Toast.LENGTH_LONG).show();

            finish();
        case 3:
            Toast.makeText(this, "\ufffd\ufffd\ufffd", Toast.LENGTH_LONG).show();

            map.getCallout().hide();

            break;
        }

        return false;

    }
    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors the activity lifecycle onto the MapView, and onResume calls unpause to match.
        map.pause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        map.unpause();
    }
}
