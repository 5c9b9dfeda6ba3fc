/*
 * Shows one day's production records as a table with totals, and offers menu links to two curve
 * screens. onCreate inflates the item layout into the content area once, sets the date field to
 * today, and queries only when search is pressed. loadContent clears the old rows, fetches the
 * day's list on a background thread, and posts the parse to handler. loadItem then adds one row
 * per record and sums "jinchi" and "chanliang" into totals shown under the last row. onResume
 * builds the two menu entries that open JQxt and CQxt.
 */
package com.prinerel.mes.ui.crreate;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class ContentCreatctivity extends BaseUIActivity {
	LinearLayout conentLayout;
	/**
	 * Created with the activity, so it posts to the main thread's looper, where the views may be
	 * changed.
	 */
	protected Handler handler = new Handler();
	public ProgressDialog progressDialog;// 进度条类
	String date="";
	TextView text;
	/**
	 * Row count of the latest reply. It is stored before loadItem runs, because loadItem uses it
	 * to find the last row.
	 */
	int size=0;
	/**
	 * Running totals. loadItem resets them, so they always cover only the current reply.
	 */
	double jinchi=0;
	double cl=0;
	/**
	 * Item layout added once in onCreate; its content_List_layout holds the rows and is reused by
	 * every query.
	 */
	LinearLayout view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_create_activity);
		setAppTitle("生产实绩");
		progressDialog = new ProgressDialog(this.getParent());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("加载中...");
		conentLayout = (LinearLayout) findViewById(R.id.content_a_layout);
		// The layout is inflated without a root, so addView supplies its layout params.
		view=(LinearLayout) LayoutInflater.from(ContentCreatctivity.this)
				.inflate(R.layout.content_create_item, null);
		conentLayout.addView(view);
        text= (TextView) findViewById(R.id.content_a_text);
        
        
        Calendar c = Calendar.getInstance();
        // 获取当前的年月和日期
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		date = f.format(c.getTime());
		text.setText(date);
        // The picker opens on today's date, not on the field's value. Choosing a day rewrites date
        // and the field, but does not query.
        text.setOnClickListener(new OnClickListener()
        {

			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				android.app.DatePickerDialog popupDate = new android.app.DatePickerDialog(ContentCreatctivity.this.getParent(), new android.app.DatePickerDialog.OnDateSetListener() {

			        @Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
			        			String yue = "",ri = "";
			        			//判断月是否小于10，字符是否为1位，如果是，补“0”
			        			if(monthOfYear+1<10){
			        				yue = "0"+String.valueOf(monthOfYear+1);
			        			}else{
			        				yue = String.valueOf(monthOfYear+1);
			        			}
			        			//判断日是否小于10，字符是否为1位，如果是，补“0”
			        			if(dayOfMonth<10){
			        				ri = "0"+String.valueOf(dayOfMonth);
			        			}else{
			        				ri = String.valueOf(dayOfMonth);
			        			}
			        			date = new StringBuilder().append(String.valueOf(year)).append("-").append(yue).append("-").append(ri).toString();
			        			text.setText(date);
			        }
			    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				popupDate.show();
			}
        	
        });

		// The only place a query starts; onCreate itself loads nothing.
		Button bton = (Button) findViewById(R.id.searchButton);
		bton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				progressDialog.show();
				loadContent();
			}
		});
	}
	/**
     * 展示上方需要弹出的内容列表
     */
    @Override
    public void onResume() {
    	// Menu entries are rebuilt on every resume and handed to addSettingItems before
    	// super.onResume runs.
    	List<ActionItem> list=new ArrayList<ActionItem>();
    	ActionItem jinchiItem=new ActionItem("进尺曲线", new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ContentCreatctivity.this, JQxt.class);
				// The curve screen is started through MainActivity.startNewActivity, not directly
				// through this activity.
				MainActivity.startNewActivity(intent);
			}
		});
    	list.add(jinchiItem);
    	ActionItem clItem=new ActionItem("产量曲线", new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ContentCreatctivity.this, CQxt.class);
				MainActivity.startNewActivity(intent);
			}
		});
    	list.add(clItem);
    	addSettingItems(list);
    	super.onResume();
    }
	/**
	 * 查询内容
	 */
	private void loadContent() {
		// 清除上次查询的行及合计, 没有数据时不再显示旧数据
		((LinearLayout) view.findViewById(R.id.content_List_layout)).removeAllViews();
		new Thread() {
			public void run() {
				// The request runs on this new thread; only the parse and list build are posted
				// to the UI thread through handler.
				Map<String, String> params = new HashMap<String, String>();
				// Only the single chosen day is sent, under "date", with model "getSclist".
				params.put("date", date);
				params.put("model", "getSclist");
				String reply = null;
				// reply stays null if requestData throws; that null still reaches the parse below.
				try {
					ServiceClient client = new ServiceClient(ContentCreatctivity.this);
					reply = client.requestData(
							"createsj", params);
				} catch (Exception e) {
					// ServiceClient 已提示出错信息
				}
				final String result = reply;
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						try {
							ObjectMapper mapper = new ObjectMapper();
							List list = mapper.readValue(result, List.class);
							// size is set here, before loadItem, because loadItem compares each
							// row index against it.
							size=list.size();
							// 解析返回的数据
							if (list.size() <= 0) {
								// 如果列表没有数据则提示
								Toast toast = Toast.makeText(
										getApplicationContext(), "没有数据", Toast.LENGTH_LONG);
								toast.setGravity(Gravity.BOTTOM, 0, 0);
								toast.show();
							} else {
								loadItem(list);
							}
							// Dismissed after both branches and in the catch, so the spinner
							// closes in every case.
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
     * 加载生产实绩列表及合计
     * 
     * @param list
     */
	private void loadItem(List list){
		// Totals are cleared before summing, so each load sums only its own rows.
		cl=0;
		jinchi=0;
		
		// 将控件加到布局中，自适应宽度
		int total = getWindowManager().getDefaultDisplay().getWidth() - UnitsConversion.dip2px(this,15);
		LinearLayout listview=(LinearLayout) view.findViewById(R.id.content_List_layout);
		listview.removeAllViews();
		LinearLayout conentLayoutList;
		for(int i=0;i<list.size();i++){
			Map m  =(Map)list.get(i);
			// Each record gets its own row, inflated fresh from content_create_item_list.
			conentLayoutList=(LinearLayout) LayoutInflater.from(ContentCreatctivity.this)
					.inflate(R.layout.content_create_item_list, null);
			String bancizhi="";
			if(null != m.get("banci")){
				bancizhi = m.get("banci").toString();
			}
			String zhuangtaizhi="";
			if(null != m.get("zhuangtai")){
				zhuangtaizhi = m.get("zhuangtai").toString();
			}
			String jinchizhi="";
			if(null != m.get("jinchi")){
				jinchizhi = m.get("jinchi").toString();
				// Double.valueOf throws on non-numeric text. The catch in loadContent then stops
				// the build, leaving the rows added so far with no totals.
				jinchi+=Double.valueOf(jinchizhi);
			}
			String chanliangzhi="";
			if(null != m.get("chanliang")){
				chanliangzhi = m.get("chanliang").toString();
				cl+=Double.valueOf(chanliangzhi);
			}
			System.out.println(size+"--- ii "+i);

				 TextView createjinchi =(TextView) conentLayoutList.findViewById(R.id.createjinchi);
				 createjinchi.setText(jinchizhi);
				 TextView chanliang =(TextView) conentLayoutList.findViewById(R.id.createchanliang);
				 chanliang.setText(chanliangzhi);
				 TextView banci =(TextView) conentLayoutList.findViewById(R.id.createbanci);
				 banci.setText(bancizhi);
				 TextView zhuangtai =(TextView) conentLayoutList.findViewById(R.id.createzhuangtai);
				 zhuangtai.setText(zhuangtaizhi);

				 // With 3 records, size is 3 and only i == 2 shows the totals. Those are complete
				 // at that point, because the current row was summed above.
				 if (i == size - 1) { //最后一个后，显示结果
					 LinearLayout reslay = (LinearLayout) conentLayoutList.findViewById(R.id.listcreateresult);
					 TextView createjinchiheji =(TextView) reslay.findViewById(R.id.createjinchiheji);
					 createjinchiheji.setText(String.valueOf(jinchi));
					 TextView createchanliangheji=(TextView) reslay.findViewById(R.id.createchanliangheji);
					 createchanliangheji.setText(String.valueOf(cl));
					 TextView zd =(TextView) reslay.findViewById(R.id.zd);
					 TextView hj =(TextView) reslay.findViewById(R.id.hj);
					 // Each total cell gets a quarter of total, so the totals line up with the
					 // four data columns.
					 createjinchiheji.setLayoutParams(new LinearLayout.LayoutParams(total/4,LinearLayout.LayoutParams.FILL_PARENT));
					 createchanliangheji.setLayoutParams(new LinearLayout.LayoutParams(total/4,LinearLayout.LayoutParams.FILL_PARENT));
					 zd.setLayoutParams(new LinearLayout.LayoutParams(total/4,LinearLayout.LayoutParams.FILL_PARENT));
					 createjinchiheji.setLayoutParams(new LinearLayout.LayoutParams(total/4,LinearLayout.LayoutParams.FILL_PARENT));
					 hj.setLayoutParams(new LinearLayout.LayoutParams(total/4,LinearLayout.LayoutParams.FILL_PARENT));
					 reslay.setVisibility(View.VISIBLE); //显示结果


				 }
				 
				 // Every row's four cells get the same total/4 width, so all the columns line up.
				 createjinchi.setLayoutParams(new LinearLayout.LayoutParams(total/4,LinearLayout.LayoutParams.FILL_PARENT));
				 chanliang.setLayoutParams(new LinearLayout.LayoutParams(total/4,LinearLayout.LayoutParams.FILL_PARENT));
				 banci.setLayoutParams(new LinearLayout.LayoutParams(total/4,LinearLayout.LayoutParams.FILL_PARENT));
				 zhuangtai.setLayoutParams(new LinearLayout.LayoutParams(total/4,LinearLayout.LayoutParams.FILL_PARENT));
				 
				 //将创建的 LinearLayout 对象添加到列表布局中
				 listview.addView(conentLayoutList);
		}
	}

}
