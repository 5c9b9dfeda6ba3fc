/*
 * Shows a list of records for one date: a tappable text view holds the query date, which starts at
 * today in yyyy-MM-dd form and changes through a date picker. The search button sends that date to
 * the service call "createzdgc". The request runs on a background thread, and its JSON reply is
 * parsed into a list of maps on the handler's thread. Each map becomes one inflated row appended
 * to the content layout. The picker writes the shared field date and the request reads it, and the
 * progress dialog shown by the button is dismissed after parsing, whether parsing succeeds or
 * fails.
 */
package com.prinerel.mes.ui.zdgc;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinerel.mes.R;
import com.prinerel.mes.common.net.ServiceClient;
import com.prinerel.mes.ui.BaseUIActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class ContentZdgcactivity extends BaseUIActivity {

	public ProgressDialog progressDialog;
	LinearLayout conentLayout;
	
	/**
	 * Query date in yyyy-MM-dd form; onCreate sets it to today, each picker choice replaces it,
	 * and loadContent's thread reads it.
	 */
	String date = "";
	
	TextView text ;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.content_zdgc_activity);
		setAppTitle("重点工程");
		
        progressDialog = new ProgressDialog(getParent());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("加载中...");
        
        conentLayout = (LinearLayout)findViewById(R.id.content_a_layout);
        
        text = (TextView)findViewById(R.id.content_a_text);
  
        Calendar c = Calendar.getInstance();

		SimpleDateFormat f=new SimpleDateFormat("yyyy-MM-dd");
		
        date	 = f.format(c.getTime());
	    text.setText(date);
        
	    text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A fresh calendar is used here, so the picker always opens at today rather than
				// at the date last chosen.
				Calendar c = Calendar.getInstance();
		        new DatePickerDialog(getParent(), 
		                new DatePickerDialog.OnDateSetListener() {
		            public void onDateSet(DatePicker view, int year, 
		                    int monthOfYear, int dayOfMonth) {
		            	// The picker's month is zero-based, so one is added, and single digits are
		            	// padded: monthOfYear 2 and dayOfMonth 5 give "03" and "05", matching the
		            	// yyyy-MM-dd form used at start.
		            	String yue;
		            	if( (monthOfYear+1) < 10 ){
		            		yue = "0"+String.valueOf(monthOfYear+1);
		            	}else{
		            		yue = String.valueOf(monthOfYear+1);
		            	}
		            	String ri;
		            	if( (dayOfMonth) < 10 ){
		            		ri = "0"+String.valueOf((dayOfMonth) );
		            	}else{
		            		ri = String.valueOf(dayOfMonth);
		            	}
		            	
		                date =  String.valueOf(year)+"-"+yue+"-"+ri;
		                text.setText(date);
		            }
		        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
		           c.get(Calendar.DAY_OF_MONTH)).show();
			}
      });
	    
	    Button bton = (Button)findViewById(R.id.searchButton);
	    bton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				progressDialog.show();
				loadContent();
			}
		});
	}
	
	private void loadContent(){
		// Old rows are cleared before the request, so a failed or empty search leaves the list
		// blank.
		conentLayout.removeAllViews();

		new Thread() {  
			public void run()
			{
				// The request runs on this thread. The JSON parsing and the view updates are
				// posted to the handler's thread.
				Map<String, String> params = new HashMap<String, String>();
				
				params.put("date", date);
				String reply = null;
				try {
					
					ServiceClient client = new ServiceClient(
							ContentZdgcactivity.this);
					reply = client.requestData("createzdgc",
							params);
				} catch (Exception e) {
					// ServiceClient 已提示出错信息
				}
				// If the request threw, reply stays null, readValue then throws, and the catch
				// below still dismisses the dialog.
				final String result = reply;
				ContentZdgcactivity.this.handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							ObjectMapper objectMapper = new ObjectMapper();
							List records = objectMapper
									.readValue(result, List.class);
							
				        	System.out.println(records.size());
							
				        	if( records.size() <= 0){
								Toast toast = Toast.makeText(getApplicationContext(), "没有数据",Toast.LENGTH_LONG);   
								toast.setGravity(Gravity.BOTTOM, 0, 0);  
								toast.show();
				        	}else{
				        		loadItem(records);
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
	
	
	/**
	 * Reads teamcd, restreecd, starttime and notes from each record, using an empty string for any
	 * missing or null value, and appends one inflated row per record in list order. Values are
	 * turned into text with toString, so non-string JSON values also show.
	 */
	private void loadItem(List list){
		for (int i = 0; i < list.size(); i++) {
			Map<String, String> map = (Map) list.get(i);
			String teamCd ="";
			if(map.get("teamcd") != null){
				teamCd = map.get("teamcd").toString();
			}
			String restreecd ="";
			if(map.get("restreecd") != null){
				restreecd = map.get("restreecd").toString();
			}
			String starttime ="";
			if(map.get("starttime") != null){
				starttime = map.get("starttime").toString();
			}
			String notes ="";
			if(map.get("notes") != null){
				notes = map.get("notes").toString();
			}
			
			LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.content_zdgc_item, null);
			
			TextView zdgcdz = (TextView)layout.findViewById(R.id.zdgcdz);
			zdgcdz.setText(teamCd);
			
			TextView zdgcsj = (TextView)layout.findViewById(R.id.zdgcsj);
			zdgcsj.setText(starttime);
			
			TextView zdgcdd = (TextView)layout.findViewById(R.id.zdgcdd);
			zdgcdd.setText(restreecd);

			TextView zdgcqk = (TextView)layout.findViewById(R.id.zdgcqk);
			zdgcqk.setText(notes);
			
			conentLayout.addView(layout);
			
		}
		
	}
	
}
