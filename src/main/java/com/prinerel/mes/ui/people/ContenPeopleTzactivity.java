/*
 * Fetches the list that the "people" service returns for the "tezhong" query and shows one row per
 * person with name, station, area and description; tapping a name fetches that person's phone
 * numbers and offers to call them. Each request runs on a new thread, and its reply is posted back
 * through handler to a runnable that parses the JSON array with Jackson and updates the views.
 * loadContent hands its reply to r through the shared content field. loadItem stores the row maps
 * in tz, which the name listener later searches by card id. onCreate builds the progress dialog
 * before the first load, and the refresh action in onResume repeats that load.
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

/*
 * 特种人员
 */
public class ContenPeopleTzactivity  extends BaseUIActivity {
	LinearLayout conentLayout;
	LinearLayout view;
	TextView text;
	public ProgressDialog progressDialog ;
	String date="";
	int i=0;
	/**
	 * This handler is created along with the activity, so it posts to the thread that constructed
	 * it. Both loaders below make their request on the thread they start and pass only the reply's
	 * handling to this handler.
	 */
	protected Handler handler = new Handler();
	/**
	 * The reply that loadContent's thread hands to r; null when the request failed.
	 */
	String content = null;
	/**
	 * Shows the special-type list. An empty array clears the rows and shows a toast; any other
	 * result rebuilds them. The progress dialog is dismissed after either branch, and also when
	 * the request or the parse failed.
	 */
	Runnable r = new Runnable() {
		@Override
		public void run() {
	        try {
	            ObjectMapper mapper = new ObjectMapper();
	            // The reply must be a JSON array; Jackson reads each JSON object in it as a Map
	            // keyed by names such as PERSON_NAME and CARD_ID.
	            List ls = mapper.readValue(content, List.class);
	            if(ls.size()<=0){
	            	Toast toast =Toast.makeText(getApplicationContext(), "没有数据", Toast.LENGTH_LONG);  
	    	        toast.setGravity(Gravity.BOTTOM, 0, 0);  
	    	        toast.show();  
	    	        // Clearing the rows here keeps an empty refresh from leaving the previous list
	    	        // on screen.
	    	        remo();
	            }else{
	            	loadItem(ls);
	            }
	            progressDialog.dismiss();
	        } catch (Exception e) {
	            e.printStackTrace();
	            progressDialog.dismiss();
	        }
		}
	};
	 /**
	  * The maps from the list that loadItem last showed. It stays null until a list has been shown
	  * and is replaced on each rebuild, so the listener searches the rows currently on screen.
	  */
	 List tz=null;
	 View.OnClickListener mStartListeneTZ = new View.OnClickListener() {  
			@SuppressWarnings("unchecked")
			@Override
            public void onClick(View v) {
				// The tag is the row's CARD_ID string set in loadItem; a row whose map had no
				// CARD_ID carries an empty tag.
				String tg=v.getTag().toString();
				for (int i = 0; i <tz.size(); i++) {
					Map ps =(Map)tz.get(i);
					// String.valueOf turns a missing CARD_ID into "null", which never equals an
					// empty tag. If two maps share an id, for example 7, either row opens the
					// first map's phones because the loop breaks on the first match.
					if(String.valueOf(ps.get("CARD_ID")).equals(tg)){
						loadPhon(ps);
						break;
					}
				}
            }  
  
		};
		   
		private void loadPhon(Map ps){
			// ps must hold CARD_ID, since toString is called on its value directly; the id is sent
			// as "cardid" with the "getPhon" query.
			final String  cd=ps.get("CARD_ID").toString();
			new Thread() {
				@Override
				public void run() {
					Map<String, String> parms = new HashMap<String, String>();
					parms.put("date", "getPhon");
					parms.put("cardid", cd);
					String reply = null;
					try {
						reply = new ServiceClient(ContenPeopleTzactivity.this)
								.requestData("people", parms);
					} catch (Exception e) {
						// ServiceClient 已提示出错信息
					}
					// Copied to a final local so the posted runnable can read it; this reply does
					// not pass through the shared content field that r uses.
					final String content = reply;
					handler.post(new Runnable() {

						@SuppressWarnings("unchecked")
						@Override
						public void run() {
				        	try {
				                ObjectMapper mapper = new ObjectMapper();
				        		List ls = mapper.readValue(content, List.class);
				        		ls.size();
				        		if(ls.size()<=0){
				        			Toast toast =Toast.makeText(getApplicationContext(), "没有数据", Toast.LENGTH_LONG);  
				        	        toast.setGravity(Gravity.BOTTOM, 0, 0);  
				        	        toast.show();  
				        		}else{
				        			// Only the first entry of the reply feeds the dialog.
				        			Map ps =(Map)ls.get(0);
				        			 showDilog(ps).show();
				        			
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

		/**
		 * These fields hold the numbers of the dialog built last. The call listeners read the
		 * fields when tapped, so they dial whatever the latest showDilog stored.
		 */
		String mobile="";
		String telephone="";
		   /**
		    * Builds the dialog but does not show it; the caller calls show(). A missing key leaves
		    * its number as an empty string, and tapping either number starts ACTION_CALL with a
		    * tel: URI built from it.
		    */
		   public Dialog showDilog(Map<String, String> ps){
		    	 LinearLayout phonLayout = (LinearLayout)LayoutInflater.from(this).inflate(
		                 R.layout.activity_bojing_phon, null);
		    	 mobile="";
		    	 if(ps.get("mobile")!=null ){
		    		 mobile=ps.get("mobile").toString();
		    	 }
		    	 telephone="";
		    	 if(ps.get("telephone")!=null ){
		    		 telephone=ps.get("telephone").toString();
		    	 }
		    	 TextView mbphon = (TextView) phonLayout
                         .findViewById(R.id.mbphon);
		    	 mbphon.setText(mobile);
		    	 View.OnClickListener callMobile = new View.OnClickListener() {
		    	      public void onClick(View view) {
		    	        Intent intent = new Intent
		    	        (Intent.ACTION_CALL, Uri.parse("tel:"+mobile)); 
		    	    	startActivity(intent);
		    	      }  	         
		     	    };
		     	    mbphon.setOnClickListener(callMobile);
		     	    TextView tlphon = (TextView) phonLayout
		                    .findViewById(R.id.tlphon);
		    	    tlphon.setText(telephone);
		    	    View.OnClickListener callTelephone = new View.OnClickListener() {
			    	      public void onClick(View view) {
			    	        Intent intent = new Intent
			    	        (Intent.ACTION_CALL, Uri.parse("tel:"+telephone)); 
			    	    	startActivity(intent);
			    	      }  	         
		     	    };
		     	   tlphon.setOnClickListener(callTelephone);
		      
		       
		        // getParent() is the activity hosting this one, and it serves as the context for
		        // this dialog and for the progress dialog.
		        AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		        builder.setView(phonLayout);
		        builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int whichButton) {
		                dialog.dismiss();
		            }
		        });
		       return builder.create();
		         
		    }
		   
		   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_peotz_item);
		setAppTitle("特种人员");
		conentLayout = (LinearLayout) findViewById(R.id.content_a_layout);
		// The progress dialog must exist before loadContent, because loadContent shows it straight
		// away.
		progressDialog = new ProgressDialog(ContenPeopleTzactivity.this.getParent()); 
	        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);      
	        progressDialog.setMessage("加载中...");
		loadContent();
	}
	@Override
	public void onResume() {
		List<ActionItem> actions = new ArrayList<ActionItem>();
		// The refresh action reruns the same load that onCreate starts, replacing the rows in
		// place.
		actions.add(new ActionItem("刷新", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadContent();
			}

		}));
		addSettingItems(actions);
		super.onResume();
	}
	/**
	 * Empties the row container but leaves tz holding the maps of the last list shown.
	 */
	public void remo(){
		LinearLayout list_Layout_Msg = (LinearLayout) findViewById(R.id.content_List_layout);
		list_Layout_Msg.removeAllViews();
	}
	private void loadContent() {
		// Shown before the request starts; r dismisses it once the reply is handled, also when
		// the request or the parse failed.
		progressDialog.show();    
	    new Thread() {
            @Override
			public void run() {
				Map<String, String> parms = new HashMap<String, String>();
				// The "date" parameter selects the server query; "tezhong" returns this screen's
				// list.
				parms.put("date", "tezhong");
				String reply = null;
				try {
					reply = new ServiceClient(ContenPeopleTzactivity.this)
							.requestData("people", parms);
				} catch (Exception e) {
					// ServiceClient 已提示出错信息
				}
				content = reply;
				// Views are touched only inside r, which runs on the handler's thread rather than
				// this worker thread.
				handler.post(r);
            }
        }.start();
	}


	private void loadItem(List ls) {
		// The usable width is the display width less 15 dp. For example, on a 720 px display where
		// dip2px gives 30 px, wid is 690.
		int wid=getWindowManager().getDefaultDisplay().getWidth()-(UnitsConversion.dip2px(this, 15));
		LinearLayout list_Layout_Msg = (LinearLayout) findViewById(R.id.content_List_layout);
		list_Layout_Msg.removeAllViews();
		// Kept for the name listener, which maps a tapped row's tag back to its map.
		tz =ls;
	        for (int i = 0; i < ls.size(); i++) {
	            Map ps = (Map)ls.get(i);
	            LinearLayout conentLayoutList = (LinearLayout)LayoutInflater.from(this).inflate(
	                    R.layout.content_peotz_item_list, null);
	            // Missing keys become empty strings, so setText never receives null.
	            String PERSON_NAME="";
	            if(ps.get("PERSON_NAME")!=null ){
	            	PERSON_NAME=ps.get("PERSON_NAME").toString();
	            }
	            String STATION_NAME="";
	            if(ps.get("STATION_NAME")!=null ){
	            	STATION_NAME=ps.get("STATION_NAME").toString();
	            }
	            String AREA_NAME="";
	            if(ps.get("AREA_NAME")!=null ){
	            	AREA_NAME=ps.get("AREA_NAME").toString();
	            }
	            String DESCRIPTION="";
	            if(ps.get("DESCRIPTION")!=null ){
	            	DESCRIPTION=ps.get("DESCRIPTION").toString();
	            }
	            String CARD_ID="";
	            if(ps.get("CARD_ID")!=null ){
	            	CARD_ID=ps.get("CARD_ID").toString();
	            }
	            TextView peotzms = (TextView) conentLayoutList
                        .findViewById(R.id.peotzms);
                peotzms.setText(DESCRIPTION);
	            TextView peodwxm = (TextView) conentLayoutList
                        .findViewById(R.id.peodwxm);
                peodwxm.setText(PERSON_NAME);
                // The tag links the row to its map in tz; only the name cell gets the click
                // listener.
                peodwxm.setTag(CARD_ID);
                peodwxm.setOnClickListener(mStartListeneTZ);
                TextView peodwfz = (TextView) conentLayoutList
                        .findViewById(R.id.peodwfz);
                peodwfz.setText(STATION_NAME);
               
                TextView peodwdd = (TextView) conentLayoutList
                        .findViewById(R.id.peodwdd);
                peodwdd.setText(AREA_NAME);
                // Name, station and description each get a fifth of wid and area gets a third,
                // 14/15 of wid in all. With wid 690, that is 138 + 138 + 230 + 138 = 644 px,
                // leaving 46 px unassigned.
                peodwxm.setLayoutParams(new LinearLayout.LayoutParams(wid/5, LinearLayout.LayoutParams.FILL_PARENT));
                peodwfz.setLayoutParams(new LinearLayout.LayoutParams(wid/5,LinearLayout.LayoutParams.FILL_PARENT));
                peodwdd.setLayoutParams(new LinearLayout.LayoutParams(wid/3,LinearLayout.LayoutParams.FILL_PARENT));
                peotzms.setLayoutParams(new LinearLayout.LayoutParams(wid/5,LinearLayout.LayoutParams.FILL_PARENT));
               list_Layout_Msg.addView(conentLayoutList);
            }

	}
}
