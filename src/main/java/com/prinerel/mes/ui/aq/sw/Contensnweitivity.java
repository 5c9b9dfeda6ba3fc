/*
 * Lists the records of one chosen day from the aqsw service (model getswlist) as table rows, with
 * the yb and yz counts shown above them. Nothing is fetched at start. A search, a tap on the xz
 * header, or a tap on a non-zero count calls loadContent, which stores its arguments in the order,
 * asc and typecopy fields, sends the request on a background thread and posts the parsing back to
 * the UI thread. loadItem builds one row per record and keeps the records in list; the shared row
 * listener searches them by oid to open showDilog's detail dialog. onResume adds a menu item that
 * opens the AqQxt chart.
 */
package com.prinerel.mes.ui.aq.sw;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinerel.mes.R;
import com.prinerel.mes.common.net.ServiceClient;
import com.prinerel.mes.ui.BaseUIActivity;
import com.prinerel.mes.ui.MainActivity;
import com.prinerel.mes.utils.UnitsConversion;
import com.prinerel.uilib.widget.popupwindow.ActionItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class Contensnweitivity extends BaseUIActivity {
	
	LinearLayout conentLayout;
	private ProgressDialog progressDialog;
	TextView text;
	/**
	 * Selected day in yyyy-MM-dd form, today by default; sent as the date parameter.
	 */
	String date = "";
	/**
	 * Created on the UI thread, so the runnables posted to it run there.
	 */
	protected Handler handler = new Handler();
	/**
	 * Inflated item layout that holds the row container and the yb and yz count labels.
	 */
	LinearLayout view = null;
	/**
	 * asc holds the current direction and flips on each header tap. type remembers the last count
	 * filter chosen, while typecopy is the type actually sent by the latest loadContent.
	 */
	String order = "", asc = "desc",type = "",typecopy ="";
	/**
	 * Records from the latest parse; the row listener looks them up here.
	 */
	List list = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_sanwie_activity);
		setAppTitle("三违管理");
		// Built on the parent activity, so this screen is expected to run inside another activity;
		// the same holds for the date picker and the detail dialog.
		progressDialog = new ProgressDialog(getParent());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("加载中...");
		conentLayout = (LinearLayout) findViewById(R.id.content_a_layout);
		// Added once; each load replaces only the rows and counts inside it.
		view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.content_sanwei_item, null);
		conentLayout.addView(view);
		text = (TextView) findViewById(R.id.content_a_text);
		Calendar c = Calendar.getInstance();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		date = f.format(c.getTime());
		text.setText(date);
		text.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				// The picker opens at today's date, whatever the field shows.
				new DatePickerDialog(getParent(), 
					 new DatePickerDialog.OnDateSetListener() {
						 public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							  String yue;
							  // Months start at zero: monthOfYear 0 with day 9 becomes "-01-09".
							  if((monthOfYear+1)<10){
								   yue = "0"+String.valueOf(monthOfYear+1);
							  }else{
								   yue = String.valueOf(monthOfYear+1);
							  }
							  String ri;
							  if(dayOfMonth<10){
								  ri = "0"+String.valueOf(dayOfMonth);
							  }else{
								  ri = String.valueOf(dayOfMonth);
							  }
							   // Only the field changes; the rows reload when search is pressed.
							   date = String.valueOf(year)+"-"+yue+"-"+ri;
							   text.setText(date);
						 }
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		Button bton = (Button) findViewById(R.id.searchButton);
		bton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				progressDialog.show();
				// 加载布局
				loadContent("null","null","null");
			}
		});
		TextView aqxzlie = (TextView) findViewById(R.id.aqxzlie);
		aqxzlie.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				progressDialog.show();
				// loadContent overwrites asc, so after a search it holds "null" and the next tap
				// sets "desc"; otherwise desc and asc take turns.
				if(asc.equals("desc")){
					asc ="asc";
				}else{
					asc ="desc";
				}
				// The sort keeps the last count filter, if one was chosen.
				if(!type.equals("")){
					loadContent("xz",asc,type);
				}else{
					loadContent("xz",asc,"null");
				}
				
			}
		});
		TextView aqyb = (TextView) findViewById(R.id.aqyb);
		TextView aqyz = (TextView) findViewById(R.id.aqyz);
		aqyb.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				progressDialog.show();
				String count = aqyb.getText().toString();
				// The counts are blank before any load, and after a load that had no data or
				// failed to parse. A tap then only clears the rows and sends no request.
				if(count.equals("")||count.equals("0")){
					LinearLayout listview = (LinearLayout) view.findViewById(R.id.content_List_layout);
					listview.removeAllViews();
					progressDialog.dismiss();
				}else{
					type="yb";
					loadContent("null","null",type);
				}
				

				
			}
		});
		// Works like the yb count, but filters by type yz.
		aqyz.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				progressDialog.show();
				String count = aqyz.getText().toString();
				if(count.equals("")||count.equals("0")){
					LinearLayout listview = (LinearLayout) view.findViewById(R.id.content_List_layout);
					listview.removeAllViews();
					progressDialog.dismiss();
				}else{
					type="yz";
					loadContent("null","null",type);
				}
				

				
			}
		});
	}
	
	@Override
	public void onResume() {
		// This local list of menu items hides the list field that holds the records.
		List<ActionItem> list = new ArrayList<ActionItem>();

		list.add(new ActionItem("曲线图", new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(Contensnweitivity.this,AqQxt.class);
				MainActivity.startNewActivity(intent);
			}
		}));
		addSettingItems(list);
		super.onResume();
	}
	/**
	 * 加载时间控件内容
	 */
	private void loadContent(final String modelorder,final String direction,final String type) {
		// These values are copied into fields because the new Thread reads the fields. A
		// later call made before the thread runs overwrites them.
		order = modelorder;
		asc = direction;
		typecopy = type;
		new Thread() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				// date is read when the thread runs, so the date picked by that moment is the one
				// sent.
				params.put("date", date);
				params.put("model", "getswlist");
				params.put("order", order);
				params.put("asc", asc);
				params.put("type", typecopy);
				String reply = null;
				try {
					reply = new ServiceClient(Contensnweitivity.this).requestData("aqsw", params);
				} catch (Exception e) {
					// ServiceClient 已提示出错信息
				}
				final String result = reply;
				// Row building and all view changes run on the UI thread through the handler.
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							ObjectMapper objectMapper = new ObjectMapper();
							// 新查询先清空旧的行和数目, 无数据或失败时不留旧数据
							((LinearLayout) view.findViewById(R.id.content_List_layout)).removeAllViews();
							((TextView) view.findViewById(R.id.aqyb)).setText("");
							((TextView) view.findViewById(R.id.aqyz)).setText("");
							list = null;
							// A null reply from a failed request makes readValue throw; the catch
							// then only dismisses the spinner, and the rows and counts are already
							// cleared.
							list = objectMapper.readValue(result, List.class);
							// 根据数据内容 加载项目

							// 没有数据，提示无数据
							if (list.size() <= 0) {

								Toast toast = Toast.makeText(getApplicationContext(), "没有数据", Toast.LENGTH_LONG);
								toast.setGravity(Gravity.BOTTOM, 0, 0);
								toast.show();

							} else {

								// Prints the parsed records to standard output.
								System.out.println(list.toString());
								loadItem(list);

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
	private void loadItem(List list) {
		// Width the columns can use: the screen width less 15dp converted to pixels.
		int linew = getWindowManager().getDefaultDisplay().getWidth() - UnitsConversion.dip2px(this, 15);
		LinearLayout listview = (LinearLayout) view.findViewById(R.id.content_List_layout);
		// Cleared here as well, so rows never pile up even when this is called without the
		// clearing in loadContent.
		listview.removeAllViews();
		for (int index = 0; index < list.size(); index++) {
			Map<String, String> map = (Map) list.get(index);
			LinearLayout conentLayoutList = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.content_sanwei_item_list, null);
			// The yb and yz counts are read from the first record only. A missing value leaves the
			// count empty.
			if(index==0){
				TextView yb = (TextView) view.findViewById(R.id.aqyb);
				if(map.get("yb")!=null){
					yb.setText(map.get("yb").toString());
				}
				TextView yz = (TextView) view.findViewById(R.id.aqyz);
				if(map.get("yz")!=null){
					yz.setText(map.get("yz").toString());
				}
				
			}
			String brief="";
			if (map.get("brief")!=null){
				brief = map.get("brief").toString();
			}
			String PersonName = "";
			if (map.get("PersonName")!=null){
				PersonName = map.get("PersonName").toString();
			}
			String AddressName = "";
			if (map.get("AddressName")!=null){
				AddressName = map.get("AddressName").toString();
			}
			String PunishMoney = "";
			if (map.get("PunishMoney")!=null){
				PunishMoney = map.get("PunishMoney").toString();
			}
			String codedesc = "";
			if (map.get("codedesc")!=null){
				codedesc = map.get("codedesc").toString();
			}
			String oid = "";
			if (map.get("oid")!=null){
				oid = map.get("oid").toString();
			}
			TextView aqid = (TextView) conentLayoutList.findViewById(R.id.aqid);
			TextView swbu = (TextView) conentLayoutList.findViewById(R.id.swbu);
			TextView swxm = (TextView) conentLayoutList.findViewById(R.id.swxm);
			TextView swdd = (TextView) conentLayoutList.findViewById(R.id.swdd);
			TextView swfk = (TextView) conentLayoutList.findViewById(R.id.swfk);
			TextView swxz = (TextView) conentLayoutList.findViewById(R.id.swxz);
			aqid.setText(oid);
			swxm.setText(PersonName);
			swbu.setText(brief);
			swdd.setText(AddressName);
			swfk.setText(PunishMoney);
			swxz.setText(codedesc);
			// The five widths add up to linew. With linew at 480, brief and place get 120 each and
			// person, fine and category get 80 each; aqid keeps its layout width.
			swbu.setLayoutParams(new LinearLayout.LayoutParams((linew/4), LayoutParams.FILL_PARENT));
			swxm.setLayoutParams(new LinearLayout.LayoutParams((linew/6), LayoutParams.FILL_PARENT));
			swdd.setLayoutParams(new LinearLayout.LayoutParams((linew/4), LayoutParams.FILL_PARENT));
			swfk.setLayoutParams(new LinearLayout.LayoutParams((linew/6), LayoutParams.FILL_PARENT));
			swxz.setLayoutParams(new LinearLayout.LayoutParams((linew/6), LayoutParams.FILL_PARENT));
			LinearLayout lrow = (LinearLayout) conentLayoutList.findViewById(R.id.yhrow);
			// All rows share one listener, which finds a row's record by the oid text in that
			// row's aqid label.
			lrow.setOnClickListener(mRowListener);
			listview.addView(conentLayoutList);
		}
	}
	/**
	 * Scans list for the first record whose oid equals the tapped row's aqid text and shows its
	 * detail dialog; if nothing matches, nothing happens.
	 */
	OnClickListener mRowListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Dialog d;
			LinearLayout row = (LinearLayout) v.findViewById(R.id.yhrow);
			TextView aqid = (TextView) v.findViewById(R.id.aqid);
			for(int i=0;i<list.size();i++){
				Map<String, String> map = (Map) list.get(i);
				if(map.get("oid").toString().equals(aqid.getText())){
					d = showDilog(map);
					d.show();
					break;
				}	
			}			
		}
	};
	/**
	 * Fills the detail layout from one record, showing each missing key as an empty string. It
	 * returns a dialog, not yet shown, built on the parent activity, and its close button
	 * dismisses it.
	 */
	public Dialog showDilog(Map<String, String> map) {
		LinearLayout detailLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.content_aq_items, null);
		String findtime = "";
		if (map.get("findtime")!=null){
			findtime = map.get("findtime").toString();
		}
		String bc = "";
		if (map.get("bc")!=null){
			bc = map.get("bc").toString();
		}
		String brief = "";
		if (map.get("brief")!=null){
			brief = map.get("brief").toString();
		}
		String PersonName = "";
		if (map.get("PersonName")!=null){
			PersonName = map.get("PersonName").toString();
		}
		String gz = "";
		if (map.get("gz")!=null){
			gz = map.get("gz").toString();
		}
		String lx = "";
		if (map.get("lx")!=null){
			lx = map.get("lx").toString();
		}
		String codedesc = "";
		if (map.get("codedesc")!=null){
			codedesc = map.get("codedesc").toString();
		}
		String AddressName = "";
		if (map.get("AddressName")!=null){
			AddressName = map.get("AddressName").toString();
		}
		String longstop = "";
		if (map.get("longstop")!=null){
			longstop = map.get("longstop").toString();
		}
		String PunishMoney = "";
		if (map.get("PunishMoney")!=null){
			PunishMoney = map.get("PunishMoney").toString();
		}
		TextView aqfxrq = (TextView) detailLayout.findViewById(R.id.aqfxrq);
		aqfxrq.setText(findtime);
		TextView aqbanci = (TextView) detailLayout.findViewById(R.id.aqbanci);		
		aqbanci.setText(bc);
		TextView aqssbm = (TextView) detailLayout.findViewById(R.id.aqssbm);		
		aqssbm.setText(brief);
		TextView aqxm = (TextView) detailLayout.findViewById(R.id.aqxm);		
		aqxm.setText(PersonName);	
		TextView aqgz = (TextView) detailLayout.findViewById(R.id.aqgz);		
		aqgz.setText(gz);
		TextView aqlx = (TextView) detailLayout.findViewById(R.id.aqlx);		
		aqlx.setText(lx);
		TextView aqxz1 = (TextView) detailLayout.findViewById(R.id.aqxz1);		
		aqxz1.setText(codedesc);
		TextView aqdd = (TextView) detailLayout.findViewById(R.id.aqdd);		
		aqdd.setText(AddressName);
		TextView aqzzr = (TextView) detailLayout.findViewById(R.id.aqzzr);		
		aqzzr.setText(longstop);
		TextView aqfkje = (TextView) detailLayout.findViewById(R.id.aqfkje);		
		aqfkje.setText(PunishMoney);
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setView(detailLayout);
		builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}

		});
		return builder.create();
	}
	
	
	
}
