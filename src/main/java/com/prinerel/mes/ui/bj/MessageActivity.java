/*
 * Shows an alarm screen with four categories: people in special roles, overtime, area
 * overcrowding, and safety sensor alarms. onCreate shows a spinner and starts two background
 * loaders. Each loader sends a request with a different "date" value to the "people" service, then
 * posts the JSON reply through handler so parsing and view work run on the UI thread. loadItem
 * fills the four summary labels from the first reply, and loadItem2 rebuilds the four row lists
 * from the second. loadItem2 also keeps the parsed sublists in fields, which the row click
 * listeners later search by the tag stored on each row's button.
 */
package com.prinerel.mes.ui.bj;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinerel.mes.R;
import com.prinerel.mes.common.net.ServiceClient;
import com.prinerel.mes.ui.BaseUIActivity;
import com.prinerel.mes.ui.MainActivity;
import com.prinerel.mes.ui.home.environmentalperception.RealTimeAlertsActivity;
import com.prinerel.mes.ui.home.environmentalperception.RealTimeAlertsHSActivity;
import com.prinerel.mes.ui.home.environmentalperception.RealTimeAlertsRTActivity;
import com.prinerel.mes.ui.people.ContenPeopleMareaactivity;
import com.prinerel.mes.ui.people.ContenPeopleMtmactivity;
import com.prinerel.mes.ui.people.ContenPeopleTzactivity;
import com.prinerel.mes.utils.UnitsConversion;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class MessageActivity extends BaseUIActivity{
    /**
     * Shared by both loaders; loadPhon also dismisses it after fetching phone numbers.
     */
    public ProgressDialog progressDialog;
	LinearLayout conentLayoutTz;
	LinearLayout conentLayoutCs;
	LinearLayout conentLayoutCy;
	LinearLayout conentLayoutAJ;
	TextView text;
	LinearLayout tzview;
	/**
	 * These four fields hold the sublists from the second reply; they stay null until loadItem2
	 * runs, and the row listeners read them on each click.
	 */
	List tz =null;
	List cy =null;
	List cs =null;
	List aj =null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baojing);
		setAppTitle("报警");	    	
	    // Uses the parent activity as context, as showSs and showDilog also do, because this
	    // activity runs inside MessageActivityWrapper's ActivityGroup.
	    progressDialog =new ProgressDialog(getParent());
	    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("加载中...");
		progressDialog.show();
		
		conentLayoutTz = (LinearLayout) findViewById(R.id.content_Tz_layout);
		text =(TextView)findViewById(R.id.tzps);
		
		conentLayoutCs = (LinearLayout) findViewById(R.id.content_Cs_layout);

		conentLayoutCy = (LinearLayout) findViewById(R.id.content_Cy_layout);
		
		conentLayoutAJ = (LinearLayout) findViewById(R.id.content_AJ_layout);
		
		// The two requests run in parallel and may finish in either order; loadItem and loadItem2
		// write to different views, so neither overwrites the other.
		loadContent();
		loadContent2();
	}
	
    private void loadContent() {
    	
   	   	new Thread() {
   		   public void run() {
   			   
   			   // The request runs on this thread; parsing and view updates run inside the posted
   			   // Runnable.
   			   Map<String,String> params=new HashMap<String,String>();
   			   // "getlistss" returns the summary counts that loadItem reads.
   			   params.put("date", "getlistss");
   			   String reply = null;
   			   try {
   				   // If the request throws, reply stays null and that null is still handed to the
   				   // parser in the posted Runnable.
   				   reply = new ServiceClient(MessageActivity.this).requestData("people", params);
   			   } catch (Exception e) {
   				   // ServiceClient 已提示出错信息
   			   }
   			   // The anonymous Runnable can only capture a final local, so the reply is copied
   			   // here.
   			   final String result = reply;
   			   handler.post(new Runnable() {
		   			public void run() {
		   		    	try {

		   		            ObjectMapper mapper = new ObjectMapper();
		   		            // The reply is expected to be a JSON array; each object in it becomes
		   		            // a Map.
		   		            List<?> list = mapper.readValue(result, List.class);
		   		            // On an empty array only a toast is shown, and the labels keep their
		   		            // layout text.
		   		            if (list.size()<=0){
		   		            	
		   		            	Toast toast=Toast.makeText(getApplicationContext(), "没有数据", Toast.LENGTH_LONG);
		   						toast.setGravity(Gravity.BOTTOM,0,0);
		   						toast.show();
		   		            	
		   		            }else{
		   		            	
		   		            	// Only the first element is read; any further elements are
		   		            	// ignored.
		   		            	loadItem(list);
		   		            }
		   		            
		   		            // Both loaders share one spinner, so whichever reaches its dismiss
		   		            // first hides it for both, on success or failure.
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
    private void loadContent2() {
	    	
	   	   	new Thread() {
	   		   public void run() {
	   			   
	   			   Map<String,String> params=new HashMap<String,String>();
	   			   // "getListssInfo" must return an array whose first four elements are themselves
	   			   // arrays; loadItem2 picks categories by position.
	   			   params.put("date", "getListssInfo");
	   			   String reply = null;
	   			   try {
	   				   reply = new ServiceClient(MessageActivity.this).requestData("people", params);
	   			   } catch (Exception e) {
	   				   // ServiceClient 已提示出错信息
	   			   }
	   			   final String result = reply;
	   			   handler.post(new Runnable() {
			   			public void run() {
			   		    	try {

			   		            ObjectMapper mapper = new ObjectMapper();
			   		            List<?> list = mapper.readValue(result, List.class);
			   		            if (list.size()<=0){
			   		            	
			   		            	Toast toast=Toast.makeText(getApplicationContext(), "没有数据", Toast.LENGTH_LONG);
			   						toast.setGravity(Gravity.BOTTOM,0,0);
			   						toast.show();
			   		            	
			   		            }else{
			   		            	// Any exception thrown while rows are built, such as a missing
			   		            	// sublist, skips the remaining dismiss calls and lands in the
			   		            	// catch below.
			   		            	loadItem2(list);
			   		            	progressDialog.dismiss();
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
  * Reads four counters from the first map. A missing key becomes "", so its label shows only the
  * prefix; for example, {"TZRY":3} gives "特种人员异常：3" while the other three labels end at the colon.
  */
 private void loadItem ( List  list){
	 Map<String,String> map =(Map<String,String>)list.get(0);	
	 
	 String TZRY = "";
	 if(map.get("TZRY")!=null){
		 TZRY = map.get("TZRY").toString();
	 }
	 String RYCS = "";
	 if(map.get("RYCS")!=null){
		 RYCS = map.get("RYCS").toString();
	 }
	 String QYCY = "";
	 if(map.get("QYCY")!=null){
		 QYCY = map.get("QYCY").toString();
	 }
	 String SSJK = "";
	 if(map.get("SSJK")!=null ){
		 SSJK = map.get("SSJK").toString();
	 }
	 
	 TextView  psdate =(TextView) findViewById(R.id.tzps);
	 psdate.setText("特种人员异常："+TZRY);
	 
	 
	 
	 TextView tzpsxx =(TextView) findViewById(R.id.tzpsxx);
	 // Each "details" label opens its detail screen through MainActivity.startNewActivity instead
	 // of startActivity.
	 tzpsxx.setOnClickListener(new View.OnClickListener() {
		 public void onClick(View  v) {
			 		Intent intent = new Intent(MessageActivity.this,ContenPeopleTzactivity.class);
					MainActivity.startNewActivity(intent);
		 }
	 
	 });
	 
	 TextView  QUdate =(TextView) findViewById(R.id.Cyps);
	 QUdate.setText("区域超员："+ QYCY );
	 
	 TextView  Cypsxx =(TextView) findViewById(R.id.Cypsxx);
	 Cypsxx.setOnClickListener(new View.OnClickListener() {
		 public void onClick(View  v) {
			 		Intent intent = new Intent(MessageActivity.this,ContenPeopleMareaactivity.class);
					MainActivity.startNewActivity(intent);
		 }
	 
	 });
	 
	 TextView  CSdate =(TextView) findViewById(R.id.Csps);
	 CSdate.setText("人员超时："+ RYCS );

	 TextView  Cspsxx =(TextView) findViewById(R.id.Cspsxx);
	 Cspsxx.setOnClickListener(new View.OnClickListener() {
		 public void onClick(View  v) {
			 		Intent intent = new Intent(MessageActivity.this,ContenPeopleMtmactivity.class);
					MainActivity.startNewActivity(intent);
		 }
	 
	 });
	 
	 TextView  AJdate =(TextView) findViewById(R.id.AJps);
	 AJdate.setText("安监报警： "+ SSJK );
	 
	 
	 TextView  AJpsxx =(TextView) findViewById(R.id.AJpsxx);
	    AJpsxx.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			 		Intent intent = new Intent(MessageActivity.this,RealTimeAlertsActivity.class);
					MainActivity.startNewActivity(intent);
		 }
	 
	 });

}
 /**
  * Clears all four containers first, so a repeated reply replaces rows instead of appending to
  * them. Element 0 is over-capacity, 1 overtime, 2 special-role and 3 safety alarms; a reply with
  * fewer than four elements throws at get and stops the rebuild.
  */
 private void loadItem2 ( List  list){
	 conentLayoutCy.removeAllViews();
	 conentLayoutTz.removeAllViews();
	 conentLayoutCs.removeAllViews();
	 conentLayoutAJ.removeAllViews();
	       cy = null;
	       cs = null;
	       tz = null;
	       aj = null;
	 
	 
	 cy =     (List)list.get(0);
	 cs =     (List)list.get(1);
	 tz =      (List)list.get(2);
	 aj =    (List)list.get(3);
	 
	 
	 
	 int width = getWindowManager().getDefaultDisplay().getWidth() - UnitsConversion.dip2px(this,15);
	 
	 // Each overtime entry becomes one row showing "name,date,area", and its call button carries
	 // the entry's CARD_ID.
	 for(int j =0;j<cs.size();j++){
		 Map<String,String> map =(Map<String,String>)cs.get(j);
		 
		LinearLayout conentLayoutList =(LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_bojing_item_ps, null);
		
		String PERSON_NAME = "";
		 if(map.get("PERSON_NAME")!=null){
		    	 PERSON_NAME = map.get("PERSON_NAME").toString();
		     }
		String AREA_NAME = "";
		if(map.get("AREA_NAME")!=null){
			AREA_NAME = map.get("AREA_NAME").toString();
		}
		String ENTERTIME = "";
		if(map.get("ENTERTIME_MINE")!=null){
	    	 ENTERTIME = map.get("ENTERTIME_MINE").toString();
	    	 // Keeps only the first ten characters; a shorter value throws here and aborts the
	    	 // rest of loadItem2.
	    	 ENTERTIME  =   ENTERTIME.substring(0,10);
	     }
		String MINE_ID = "";
		if(map.get("MINE_ID")!=null){
			MINE_ID = map.get("MINE_ID").toString();
		 }
		String CARD_ID = "";
		if(map.get("CARD_ID")!=null){
			CARD_ID = map.get("CARD_ID").toString();
		 }
		
		TextView  psdate =(TextView) conentLayoutList.findViewById(R.id.psdate);
		psdate.setText(PERSON_NAME+","+ENTERTIME+","+AREA_NAME);
		
		ImageButton dadianhua  = (ImageButton)conentLayoutList.findViewById(R.id.dadianhua);
		// The tag links the button back to its entry in cs; mStartListeneCs searches cs for the
		// matching CARD_ID.
		dadianhua.setTag(CARD_ID);
		dadianhua.setOnClickListener(mStartListeneCs);
		conentLayoutCs.addView(conentLayoutList);
	 }
	 
	 // Over-capacity rows show "area,current count,maximum" using the same row layout as the
	 // person lists.
	 for(int j =0;j<cy.size();j++){
		 Map<String,String> map =(Map<String,String>)cy.get(j);
		 
		LinearLayout conentLayoutList =(LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_bojing_item_ps, null);
		
		String AREA_NAME = "";
		if(map.get("AREA_NAME")!=null){
			AREA_NAME = map.get("AREA_NAME").toString();
		}
		String NUM_PERSON = "";
		if(map.get("NUM_PERSON")!=null){
			NUM_PERSON = map.get("NUM_PERSON").toString();
		 }
		
		String NUM_MAX = "";
		if(map.get("NUM_MAX")!=null){
			NUM_MAX = map.get("NUM_MAX").toString();
		 }
		
		String MINE_ID = "";
		if(map.get("MINE_ID")!=null){
			MINE_ID = map.get("MINE_ID").toString();
		 }
		
		String CARD_ID = "";
		if(map.get("CARD_ID")!=null){
			CARD_ID = map.get("CARD_ID").toString();
		 }
		
		
		TextView  psdate =(TextView) conentLayoutList.findViewById(R.id.psdate);
		psdate.setText(AREA_NAME+","+NUM_PERSON+","+NUM_MAX );
		
		ImageButton dadianhua  = (ImageButton)conentLayoutList.findViewById(R.id.dadianhua);
		dadianhua.setTag(CARD_ID);
		dadianhua.setOnClickListener(mStartListeneCy);
		conentLayoutCy.addView(conentLayoutList);
	 }
	 
	 
	 // Special-role rows show tzname, tzms and tzdd, in that order.
	 for(int j =0;j<tz.size();j++){
		 Map<String,String> map =(Map<String,String>)tz.get(j);
		 
		LinearLayout conentLayoutList =(LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_bojing_item_ps, null);
		
		String tzname = "";
		if(map.get("tzname")!=null){
			tzname = map.get("tzname").toString();
		}
		String tzdd = "";
		if(map.get("tzdd")!=null){
			tzdd = map.get("tzdd").toString();
		 }
		String tzms = "";
		if(map.get("tzms")!=null){
			tzms = map.get("tzms").toString();
		 }
		String MINE_ID = "";
		if(map.get("MINE_ID")!=null){
			MINE_ID = map.get("MINE_ID").toString();
		 }
		String CARD_ID = "";
		if(map.get("CARD_ID")!=null){
			CARD_ID = map.get("CARD_ID").toString();
		 }
		
		TextView  psdate =(TextView) conentLayoutList.findViewById(R.id.psdate);
		ImageButton dadianhua  = (ImageButton)conentLayoutList.findViewById(R.id.dadianhua);
		dadianhua.setTag(CARD_ID);
		dadianhua.setOnClickListener(mStartListeneTZ);
		psdate.setText(tzname+","+tzms+","+tzdd );
		conentLayoutTz.addView(conentLayoutList);
	 }
	 
	 
	 // Alarm rows use a different layout, whose button id is qsqs, and are tagged with sensid
	 // instead of CARD_ID.
	 for(int j =0;j<aj.size();j++){
		 Map<String,String> map =(Map<String,String>)aj.get(j);
		 
		LinearLayout conentLayoutList =(LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_bojing_item_bj, null);
		
		String value = "";
		if(map.get("value")!=null){
			value = map.get("value").toString();
		}
		String dd = "";
		if(map.get("dd")!=null){
			dd = map.get("dd").toString();
		 }
		String dw = "";
		if(map.get("dw")!=null){
			dw = map.get("dw").toString();
		 }
		String status = "";
		if(map.get("status")!=null){
			status = map.get("status").toString();
		 }
		String sensid = "";
		if(map.get("sensid")!=null){
			sensid = map.get("sensid").toString();
		 }
		
		TextView  psdate =(TextView) conentLayoutList.findViewById(R.id.psdate);
		ImageButton dadianhua  = (ImageButton)conentLayoutList.findViewById(R.id.qsqs);
		dadianhua.setTag(sensid);
		dadianhua.setOnClickListener(mStartListeneAJ);
		// Value and unit are joined with no separator; for example, value "0.8" and dw "%" show as
		// "0.8%".
		psdate.setText(status+","+dd+","+value+dw );
		conentLayoutAJ.addView(conentLayoutList);
	 }
	 
}
 /**
  * The clicked view is the button itself, so findViewById on it returns the same view; its tag is
  * the sensid set in loadItem2.
  */
 View.OnClickListener mStartListeneAJ = new View.OnClickListener(){

	  public void onClick(View view) {
		  ImageButton button = (ImageButton)view.findViewById(R.id.qsqs);
		      String  tag = button.getTag().toString();
		      System.out.println("0000-----"+tag);
		      // Only the first entry whose sensid equals the tag opens a dialog; an entry without
		      // sensid matches no button.
		      for(int j =0;j<aj.size();j++){
		 		 Object o =aj.get(j);
		 		 String  ssid = ((Map<String,String>)o).get("sensid");
		 		 if(tag.equals(ssid)){
		 			 showSs(tag);
				     break;
				 }
		      }
	 }
 };
	 
  /**
   * Written by showSs before its dialog appears and read by both dialog buttons when clicked.
   */
  public String   ssid="";
  View.OnClickListener mStartListeneTZ = new View.OnClickListener(){
	
	  public void onClick(View view) {
		  // The tag is never null for rows built by loadItem2, because a missing id defaults to
		  // "".
		  ImageButton button = (ImageButton)view.findViewById(R.id.dadianhua);
		      String  tag = button.getTag().toString();
		      System.out.println("0000-----"+tag);
		      // An entry without CARD_ID matches no button; with duplicate ids the first match wins.
		      for(int j =0;j<tz.size();j++){
		 		 Object o =tz.get(j);
		 		 String  cardid = ((Map<String,String>)o).get("CARD_ID");
		 		 if(tag.equals(cardid)){
		 			   loadPhon((Map<String,String>)o);
				     break;
				 }
		      }
	 }
 };
 
  /**
   * Works the same way as mStartListeneTZ, but searches the overtime list cs.
   */
  View.OnClickListener mStartListeneCs = new View.OnClickListener(){
 	
	  public void onClick(View view) {
		  ImageButton button = (ImageButton)view.findViewById(R.id.dadianhua);
	      String  tag = button.getTag().toString();
	      System.out.println("0000-----"+tag);
	      for(int j =0;j<cs.size();j++){
	 		 Object o =cs.get(j);
	 		 String  cardid = ((Map<String,String>)o).get("CARD_ID");
	 		 if(tag.equals(cardid)){
	 			loadPhon((Map<String,String>)o);
			     break;
			 }
	      }
 }
};
  
  
  /**
   * Works the same way, but searches the over-capacity list cy; its entries must carry CARD_ID for
   * a row to match.
   */
  View.OnClickListener mStartListeneCy   = new View.OnClickListener(){
	  	
	  public void onClick(View view) {
		  ImageButton button = (ImageButton)view.findViewById(R.id.dadianhua);
	      String  tag = button.getTag().toString();
	      System.out.println("0000-----"+tag);
	      for(int j =0;j<cy.size();j++){
	 		 Object o =cy.get(j);
	 		 String  cardid = ((Map<String,String>)o).get("CARD_ID");
	 		 if(tag.equals(cardid)){
	 			loadPhon((Map<String,String>)o);
			     break;
			 }
	    }
	}
};
  
  /**
   * Lets the user pick a chart for the sensor. "历史曲线" opens RealTimeAlertsHSActivity and "实时曲线"
   * opens RealTimeAlertsRTActivity; both receive the id as the "sensorId" extra, and both are
   * started directly rather than inside the wrapper.
   */
  public void  showSs(String sid){
	  ssid = sid;
	  new AlertDialog.Builder(MessageActivity.this.getParent()).setTitle("选择曲线类型").setNegativeButton("历史曲线",new DialogInterface.OnClickListener() {  
          @Override  
          public void onClick(DialogInterface dialog, int which) {  
          			Intent myIntent = new Intent(MessageActivity.this, RealTimeAlertsHSActivity.class); 
          			myIntent.putExtra("sensorId", ssid);
          	        MessageActivity.this.startActivity(myIntent);
          }}).setPositiveButton("实时曲线",new DialogInterface.OnClickListener() {  
			  
			 @Override  
			  public void onClick(DialogInterface dialog, int which) {  
					 Intent myIntent = new Intent(MessageActivity.this, RealTimeAlertsRTActivity.class); 
                     myIntent.putExtra("sensorId", ssid);
						MessageActivity.this.startActivity(myIntent);
			 }}).show();
	  
	  
	  
  }
  
  private void  loadPhon(Map<String,String> map ){
	  		// CARD_ID is non-null here because every listener calls this only after
	  		// tag.equals(cardid) succeeded, and equals is false for null.
	  		final String cd=  map.get("CARD_ID").toString();
	   	  	new Thread() {
	   	  		   public void run() {
	   	  			   Map<String,String> params=new HashMap<String,String>();
	   	  			   params.put("date", "getPhon");
	   	  			   // Sends the card id with the "getPhon" request; the first map of the reply
	   	  			   // supplies the numbers for the dialog.
	   	  			   params.put("cardid", cd);
	   	  			   String reply = null;
	   	  			   try {
	   	  				   reply = new ServiceClient(MessageActivity.this).requestData("people", params);
	   	  			   } catch (Exception e) {
	   	  				   // ServiceClient 已提示出错信息
	   	  			   }
	   	  			   final String result = reply;
	   	  			   handler.post(new Runnable() {
			   	  			public void run() {
			   	  		    	try {

			   	  		            ObjectMapper mapper = new ObjectMapper();
			   	  		            List<?> list = mapper.readValue(result, List.class);
			   	  		            if (list.size()<=0){
			   	  		            	
			   	  		            	Toast toast=Toast.makeText(getApplicationContext(), "没有数据", Toast.LENGTH_LONG);
			   	  						toast.setGravity(Gravity.BOTTOM,0,0);
			   	  						toast.show();
			   	  		            	
			   	  		            }else{
			   	  		            	Map<String,String> phonMap =(Map<String,String>)list.get(0);	
			   	  		            	// showDilog only builds the dialog, so it has to be shown
			   	  		            	// here.
			   	  		            	showDilog(phonMap).show();
			   	  		            }
			   	  		            
			   	  		            progressDialog.dismiss();
			   	  		    	} catch (Exception e) {
			   	  					// Unlike the loaders, this catch does not dismiss the spinner.
			   	  					e.printStackTrace();
			   	  				}
			   	  			}
	   	  			   });
	   	  		  
	   	  		   }
	   	  	   }.start();
  }
  
  
   /**
    * Kept as fields so the dial listeners read them at click time; each showDilog call overwrites
    * both, so every open dialog dials the numbers from the most recent call.
    */
   String mobile = "";
   String telephone = "";
 /**
  * Builds a dialog with two number labels. Tapping a label places a call to that number, and a
  * missing number shows as empty text.
  */
 public Dialog showDilog( Map<String,String> map){
	
	LinearLayout phoneLayout =(LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_bojing_phon, null);
    mobile = "";
    if(map.get("mobile")!=null){
    	mobile = map.get("mobile").toString();
    } 
    telephone = "";
    if(map.get("telephone")!=null){
    	telephone = map.get("telephone").toString();
    }
    TextView mbphon = (TextView)phoneLayout.findViewById(R.id.mbphon);
    mbphon.setText(mobile);
    mbphon.setOnClickListener(new View.OnClickListener() { 		
 		 public void onClick(View view) { 			 
 			 // ACTION_CALL dials at once, with no confirmation step, and needs the CALL_PHONE
 			 // permission; an empty mobile produces the bare URI "tel:".
 			 Intent it = new  Intent("android.intent.action.CALL",Uri.parse("tel:"+mobile));
 			 MessageActivity.this.startActivity(it);  
 		 }
 	 });
    
     
    TextView  tlphon = (TextView)phoneLayout.findViewById(R.id.tlphon);
    tlphon.setText(telephone);
    tlphon.setOnClickListener(new View.OnClickListener() { 		
  		 public void onClick(View view) {  
  			 Intent it = new  Intent("android.intent.action.CALL",Uri.parse("tel:"+telephone));
  			MessageActivity.this.startActivity(it);
  		 }
  	 });
    
    
   // Returns the dialog unshown; the caller decides when to show it.
   return   new AlertDialog.Builder(MessageActivity.this.getParent())
	 					.setView(phoneLayout)
						.setPositiveButton("关闭",new DialogInterface.OnClickListener() {  
	 						public void onClick(DialogInterface dialog, int whichButton) {  
	 							dialog.dismiss();
	 						}  
	    		}).create();
         
 }
  
}
