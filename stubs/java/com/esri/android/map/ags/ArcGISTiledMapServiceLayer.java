// Stand-in for the Esri ArcGIS Android SDK class com.esri.android.map.ags.ArcGISTiledMapServiceLayer (keeps its URL, fetches no tiles).
package com.esri.android.map.ags;

import com.esri.android.map.Layer;

public class ArcGISTiledMapServiceLayer extends Layer {
	public ArcGISTiledMapServiceLayer(String url) {
		super(url);
	}
}
