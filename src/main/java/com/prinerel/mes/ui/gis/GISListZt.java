/*
 * Shows a list of map layers chosen by the "type" extra: "aj" gives three monitoring maps, and
 * anything else gives ten thematic maps. Tapping a row takes the code at the same position in the
 * matching value array and passes it as "applyid". The target is GIS_Ps_Tmp for people, GIS_Aj_Tmp
 * for the other monitoring codes and GIS_Zt_Tmp for thematic maps, each started through
 * MainActivity.startNewActivity.
 */
package com.prinerel.mes.ui.gis;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.prinerel.mes.R;
import com.prinerel.mes.ui.BaseUIActivity;
import com.prinerel.mes.ui.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 专题地图
 */
@SuppressWarnings("deprecation")
public class GISListZt extends BaseUIActivity {
	String type = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// getExtras() must not be null, so the launching intent has to carry extras; a missing or
		// null type falls into the thematic branch.
		type = intent.getExtras().getString("type");

		setContentView(R.layout.gis_zhuanti);

		ListView listView = (ListView) findViewById(R.id.gis_zhaunti_list);

		String[] layerNames = { "通风系统图",
				"防尘系统图",
				"防火系统图", "避灾路线",  "井下运输系统图",
				"排水系统图", "压风系统图" ,"瓦斯抽放系统图", 
				"井下通信系统图","井下电气设备布置图"  };

		// Each code sits at the same index as its display name, and list position is the only link
		// between them, so each name array and its value array must stay aligned and equally long.
		String[] layerValues = { "tfxtt", "fcxtt", "fhxtt" ,"bzlxt"
			     , "jxysxtt"
			     , "psxtt" ,"yfxtt" ,"wscfxtt" 
			     , "jxtxxtt" ,"jxdqsbbzt"};
		
		String [] layerNamesAj 	 = new String[]{"人员监控","产量监控", "安全监控"};
		
		String [] layerValuesAj = new String[]{"people","chanliang", "aqjkxtt"};
		
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		if("aj".equals(type)){
			setAppTitle("监控地图");
			for (int i = 0; i < layerNamesAj.length; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("name", layerNamesAj[i]);
				listItems.add(map);
			}
		}else{
			setAppTitle("专题地图");
			for (int i = 0; i < layerNames.length; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("name", layerNames[i]);
				listItems.add(map);
			}

		}
		SimpleAdapter adapter = new SimpleAdapter(this, listItems,
				R.layout.gis_list_temp, new String[] { "name" },
				new int[] { R.id.itemTitle });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent;
				String key;
				if("aj".equals(type)){
					
					key = layerValuesAj[position];
					
					// Example: tapping the first monitoring row gives position 0 and key "people",
					// which opens GIS_Ps_Tmp; rows 1 and 2 open GIS_Aj_Tmp.
					if(key .equals("people")){
						intent = new Intent(GISListZt.this, GIS_Ps_Tmp.class);
					}else{
						intent = new Intent(GISListZt.this, GIS_Aj_Tmp.class);
					}
				}else{
					key = layerValues[position];
					 intent = new Intent(GISListZt.this,
							GIS_Zt_Tmp.class);					
				}
				Bundle bundle = new Bundle();
				
				bundle.putString("applyid", key);
				
				intent.putExtras(bundle);
				MainActivity.startNewActivity(intent);
			}
		});

	}

}
