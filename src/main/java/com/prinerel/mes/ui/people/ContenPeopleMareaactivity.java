/*
 * Lists the records of the "morearea" query from the "people" service, each as a row of four equal
 * columns. The first load runs from onCreate. Later loads come from a refresh item that onResume
 * registers through addSettingItems. loadContent sends the request on a worker thread, stores the
 * reply in content and posts r to the UI thread. r parses the reply and either shows a notice and
 * clears the list when it is empty, or passes it to loadItem, which rebuilds every row.
 */
package com.prinerel.mes.ui.people;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinerel.mes.R;
import com.prinerel.mes.common.net.ServiceClient;
import com.prinerel.mes.ui.BaseUIActivity;
import com.prinerel.mes.utils.UnitsConversion;
import com.prinerel.uilib.widget.popupwindow.ActionItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * MES 现场数据
 */
public class ContenPeopleMareaactivity extends BaseUIActivity {
	LinearLayout conentLayout;
	String date = "";
	LinearLayout view;
	TextView text;	
	public ProgressDialog progressDialog; 
	int i=0;
	protected Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.content_peomare_item);
		setAppTitle("区域超员");
		conentLayout = (LinearLayout) findViewById(R.id.content_a_layout);
		progressDialog = new ProgressDialog(getParent()); 
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
		progressDialog.setMessage("加载中..."); 
		
		loadContent();// 加载数据
		
	}



	@Override
	public void onResume() {
		// A fresh list holding one refresh item is built on every resume and handed to
		// addSettingItems.
		List<ActionItem> list = new ArrayList<ActionItem>();
		list.add(new ActionItem("刷新", new View.OnClickListener() {
			public void onClick(View v) {
				loadContent();
			}
		}));
		addSettingItems(list);
		super.onResume();
		
	}

	/**
	 * Called when the reply is empty, so old rows are not left under the "no data" notice.
	 */
	public void remo(){
		LinearLayout listview = (LinearLayout) findViewById(R.id.content_List_layout);
		listview.removeAllViews();
	}
	
	/**
	 * The reply that loadContent's thread hands to r; null when the request failed.
	 */
	String content = null;
	Runnable r = new Runnable (){  
        public void run() {
			// The reply is parsed as a JSON list of row maps.
			try {
				ObjectMapper mapper = new ObjectMapper();
				List list = mapper.readValue(content, List.class);				
				if (list.size() <= 0) {
					Toast toast = Toast.makeText(getApplicationContext(),
							"没有数据", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.BOTTOM, 0, 0);
					toast.show();
					remo();
					
				} else {
					loadItem(list);
				}
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
				progressDialog.dismiss();
			}
        }  
    };  
	/**
	 * Unlike the search screens, this does not clear the list before the request. Old rows stay
	 * until r clears or replaces them.
	 */
	private void loadContent() {

		progressDialog.show();
		// The request runs on the new thread, which then posts r to handler, so r runs on the UI
		// thread and can touch views directly.
		new Thread() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				// Only the query kind is sent.
				params.put("date", "morearea");
				String reply = null;
				try {
					reply = new ServiceClient(ContenPeopleMareaactivity.this).requestData("people", params);
				} catch (Exception e) {
					// ServiceClient 已提示出错信息
				}
				content = reply;
				handler.post(r);
			}
		}.start();
	}

	private void loadItem(List list) {
		// Four columns each take a quarter of the display width less the dip2px margin. With 720
		// px and a 30 px margin, each is 690 / 4 = 172 px, because integer division drops the
		// remainder.
		int ScreenWidth = getWindowManager().getDefaultDisplay()
				.getWidth() - UnitsConversion.dip2px(this, 15);
		int i;
		LinearLayout listview = (LinearLayout) findViewById(R.id.content_List_layout);
		listview.removeAllViews();
		for (i = 0; i < list.size(); i++) {
			LinearLayout conentLayoutList = (LinearLayout) LayoutInflater.from(
					this).inflate(R.layout.content_peomare_item_list, null);
			Map<String, String> map = (Map<String, String>) list.get(i);

			// Each missing key leaves an empty cell instead of stopping the row.
			String TYPES = "";

			if (map.get("TYPES") != null) {
				TYPES = map.get("TYPES").toString();
			}
			System.out.println(TYPES);
			
			String NUM_PERSON= "";
			
			if (map.get("NUM_PERSON") != null) {
				NUM_PERSON = map.get("NUM_PERSON").toString();				
			}
			String AREA_NAME = "";
			if (map.get("AREA_NAME") != null) {
				AREA_NAME = map.get("AREA_NAME").toString();
			}
			String NUM_MAX= "";
			if (map.get("NUM_MAX") != null) {
				NUM_MAX = map.get("NUM_MAX").toString();
			}
			System.out.println(AREA_NAME);
			// Column order is TYPES, NUM_MAX, NUM_PERSON, AREA_NAME.
			TextView peomatype = (TextView) conentLayoutList.findViewById(R.id.peomatype);
			peomatype.setText(TYPES);
			 TextView peomahdrs = (TextView) conentLayoutList.findViewById(R.id.peomahdrs);
			 peomahdrs.setText(NUM_MAX);
			TextView peomadq = (TextView) conentLayoutList.findViewById(R.id.peomadq);
			peomadq.setText(NUM_PERSON);
			TextView peomadd = (TextView) conentLayoutList.findViewById(R.id.peomadd);
			peomadd.setText(AREA_NAME);
		
				
			peomatype.setLayoutParams(new LinearLayout.LayoutParams(
					ScreenWidth / 4, LinearLayout.LayoutParams.FILL_PARENT));
			peomahdrs.setLayoutParams(new LinearLayout.LayoutParams(
					ScreenWidth / 4, LinearLayout.LayoutParams.FILL_PARENT));
			peomadq.setLayoutParams(new LinearLayout.LayoutParams(
					ScreenWidth / 4, LinearLayout.LayoutParams.FILL_PARENT));
			peomadd.setLayoutParams(new LinearLayout.LayoutParams(
					ScreenWidth / 4, LinearLayout.LayoutParams.FILL_PARENT));
			listview.addView(conentLayoutList);
		}

	}
}
