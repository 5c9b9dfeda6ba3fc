/*
 * Lists where people are. A search by name asks the "people" service for position records and
 * shows each as name, station and area, with a head count above the list. Tapping a name fetches
 * that person's phone numbers into a dialog whose entries place a call. loadContent sends the
 * request on a worker thread and posts r to the UI thread. r stores the parsed reply in the shared
 * list field for loadItem and for the tap listener, which finds a record by the CARD_ID tag.
 * loadPhon follows the same worker-then-handler path.
 */
package com.prinerel.mes.ui.people;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinerel.mes.R;
import com.prinerel.mes.common.net.ServiceClient;
import com.prinerel.mes.ui.BaseUIActivity;
import com.prinerel.mes.utils.UnitsConversion;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * MES 现场数据
 * 人员定位
 */
public class ContenPeopleDwactivity extends BaseUIActivity {
	LinearLayout conentLayout;
	String date = "";
	LinearLayout view;
	EditText textname;	
	public ProgressDialog progressDialog; 
	int i=0;
	/**
	 * Holds the rows of the latest reply. r replaces it, and mStartListeneDw searches it, so a tap
	 * is matched against the list now on screen.
	 */
	List list = null;
	protected Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.content_people_dingwei);
		setAppTitle("人员定位");
		conentLayout = (LinearLayout) findViewById(R.id.content_a_layout);
		progressDialog = new ProgressDialog(getParent()); 
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
		progressDialog.setMessage("加载中..."); 
		textname= (EditText) findViewById(R.id.content_a_text);
		view = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.content_peodingwei_item, null);
		conentLayout.addView(view);
		Button bton = (Button) findViewById(R.id.searchButton);
		bton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog.show();
				loadContent();//加载数据
			}
		});
	
		// The first search runs at startup with whatever text the name field holds at that point.
		loadContent();// 加载数据
		
	}



	@Override
	public void onResume() {
		Log.i("test", "ContentAActivity.onResume");
		super.onResume();


	}

	public void remo(){
		// Clears the rows and the head count when a new query starts and when the server returns
		// an empty list.
		LinearLayout listview = (LinearLayout) findViewById(R.id.content_List_layout);
		listview.removeAllViews();
		TextView peodwnum = (TextView) view.findViewById(R.id.peodwnum);
		peodwnum.setText("");
	}
	
	/**
	 * The reply that loadContent's thread hands to r; null when the request failed.
	 */
	String content = null;
	Runnable r = new Runnable (){  
        public void run() {
			try {
				ObjectMapper mapper = new ObjectMapper();
				list=null;
				list = mapper.readValue(content, List.class);				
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
	private void loadContent() {

		progressDialog.show();
		// 新的查询先清空上一次的记录和人数, 请求失败时不留下与 list 对不上的旧记录
		remo();
		new Thread() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("date", "dingwei");
				// Only the query kind and the name are sent; this search has no month.
				params.put("name", textname.getText().toString());
				String reply = null;
				try {
					reply = new ServiceClient(ContenPeopleDwactivity.this).requestData("people", params);
				} catch (Exception e) {
					// ServiceClient 已提示出错信息
				}
				// content is set just before r is posted, so r reads this request's reply unless
				// another search overwrites content first.
				content = reply;
				handler.post(r);
			}
		}.start();
	}

	private void loadItem(List list) {
		// Three columns share the display width less the dip2px margin, and each gets ScreenWidth
		// / 3.
		int ScreenWidth = getWindowManager().getDefaultDisplay()
				.getWidth() - UnitsConversion.dip2px(this, 15);
		int i;
		LinearLayout listview = (LinearLayout) view
				.findViewById(R.id.content_List_layout);
		listview.removeAllViews();
		TextView peodwnum = (TextView) view.findViewById(R.id.peodwnum);
		peodwnum.setText("");
		for (i = 0; i < list.size(); i++) {
			LinearLayout conentLayoutList = (LinearLayout) LayoutInflater.from(
					this).inflate(R.layout.content_peodingwei_item_list, null);
			Map<String, String> map = (Map<String, String>) list.get(i);

			String REP_DATE_MINE = "";

			if (map.get("repdate") != null) {
				REP_DATE_MINE = map.get("repdate").toString();
			}
			String PERSON_NAME = "";
			if (map.get("PERSON_NAME") != null) {
				PERSON_NAME = map.get("PERSON_NAME").toString();
			}
			String STATION_NAME= "";
			
			if (map.get("STATION_NAME") != null) {
				STATION_NAME = map.get("STATION_NAME").toString();				
			}
			String AREA_NAME = "";
			if (map.get("AREA_NAME") != null) {
				AREA_NAME = map.get("AREA_NAME").toString();
			}
			String NUM_MINE= "";
			if (map.get("NUM_MINE") != null) {
				NUM_MINE = map.get("NUM_MINE").toString();
			}
			String CARD_ID="";
			if (map.get("CARD_ID") != null) {
				CARD_ID = map.get("CARD_ID").toString();
			}		
		     // The head count is rewritten for every row, so it ends up showing the last row's
		     // NUM_MINE.
		     peodwnum = (TextView) view.findViewById(R.id.peodwnum);
			 peodwnum.setText("当前下井人数:"+NUM_MINE);
			 TextView peodwxm = (TextView) conentLayoutList.findViewById(R.id.peodwxm);
			 peodwxm.setText(PERSON_NAME);
			 // The tag carries CARD_ID so that the shared listener can find this row's record
			 // again in list.
			 peodwxm.setTag(CARD_ID);
			 peodwxm.setOnClickListener(mStartListeneDw);
			TextView peodwfz = (TextView) conentLayoutList.findViewById(R.id.peodwfz);
			peodwfz.setText(STATION_NAME);
			TextView peodwdd = (TextView) conentLayoutList.findViewById(R.id.peodwdd);
			peodwdd.setText(AREA_NAME);
			
			
		
				
			peodwxm.setLayoutParams(new LinearLayout.LayoutParams(
					ScreenWidth / 3, LinearLayout.LayoutParams.FILL_PARENT));
			peodwfz.setLayoutParams(new LinearLayout.LayoutParams(
					ScreenWidth / 3, LinearLayout.LayoutParams.FILL_PARENT));
			peodwdd.setLayoutParams(new LinearLayout.LayoutParams(
					ScreenWidth / 3, LinearLayout.LayoutParams.FILL_PARENT));
			listview.addView(conentLayoutList);
		}

	}
	
	
	View.OnClickListener mStartListeneDw = new View.OnClickListener(){  
		  
	    @Override  
	    public void onClick(View v) {  
	    	
	    	// The tag is the CARD_ID string set in loadItem, and it is empty when the record had
	    	// none.
	    	String tg= v.getTag().toString();
	    	for (int i = 0; i < list.size(); i++) {
				Map<String, String> map = (Map<String, String>) list.get(i);
				// A row without CARD_ID matches no tag. The first match wins, and later duplicates
				// are never reached.
				if(String.valueOf(map.get("CARD_ID")).equals(tg)){					
					loadPhon(map);
					break;
				}
				
	    	}
	    	
	    }	    
	};
	/**
	 * These hold the numbers of the last dialog built. The call listeners read them when tapped,
	 * not when they were created.
	 */
	String mobile="";
	String telephone="";
	private void loadPhon(Map<String, String> map) {
		// Captured by the thread below, so cd must stay effectively final.
		String cd=map.get("CARD_ID").toString();
		new Thread() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				// The card id picks the person.
				params.put("date", "getPhon");
				params.put("cardid", cd);
				String reply = null;
				try {
					reply = new ServiceClient(ContenPeopleDwactivity.this).requestData("people", params);
				} catch (Exception e) {
					// ServiceClient 已提示出错信息
				}
				final String content = reply;
				handler.post(new Runnable (){  
			        public void run() {
						try {
							ObjectMapper mapper = new ObjectMapper();
							List list = mapper.readValue(content, List.class);	
							list.size();
							if (list.size() <= 0) {
								Toast toast = Toast.makeText(getApplicationContext(),
										"没有数据", Toast.LENGTH_LONG);
								toast.setGravity(Gravity.BOTTOM, 0, 0);
								toast.show();							
							} else {
								// Only the first record of the reply is shown; any others are
								// ignored.
								Map<String, String> map = (Map<String, String>) list.get(0);
								showDilog(map).show();
							}
							progressDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
			        }  
			    });  
			}
		}.start();
	}


	
	public Dialog showDilog(Map<String, String> map) {	
		// A new layout is inflated for every dialog, so no view is shared between dialogs.
		LinearLayout phonLayout = (LinearLayout) LayoutInflater.from(ContenPeopleDwactivity.this).inflate(R.layout.activity_bojing_phon, null);		
		mobile="";
		if (map.get("mobile") != null) {
			mobile= map.get("mobile").toString();	
		}
		telephone="";
		if (map.get("telephone") != null) {
			telephone= map.get("telephone").toString();	
		}
		TextView mbphon = (TextView) phonLayout.findViewById(R.id.mbphon);
		mbphon.setText(mobile);
		mbphon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_CALL with a tel: URI dials at once instead of opening the dialer, and
				// Android allows it only with the CALL_PHONE permission.
				Intent intent=new Intent("android.intent.action.CALL", Uri.parse("tel:"+mobile));
		          startActivity(intent);
				
			}
		});
		TextView tlphon = (TextView) phonLayout.findViewById(R.id.tlphon);
		tlphon.setText(telephone);
		tlphon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent("android.intent.action.CALL", Uri.parse("tel:"+telephone));
		          startActivity(intent);
				
			}
		});
		// Like the spinner, the dialog is built on getParent(), the activity that hosts this one.
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());		
		builder.setView(phonLayout);		
		builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				 dialog.dismiss();
				
			}
		});
		

		// The dialog is returned without being shown; loadPhon calls show() on it.
		return builder.create();

	}

}
