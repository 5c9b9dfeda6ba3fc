// Stand-in for the Esri ArcGIS Android SDK class com.esri.android.map.ags.ArcGISDynamicMapServiceLayer (keeps its URL, fetches no images).
package com.esri.android.map.ags;

import com.esri.android.map.Layer;

import java.util.Map;

public class ArcGISDynamicMapServiceLayer extends Layer {
	private Map<Integer, String> layerDefinitions;

	public ArcGISDynamicMapServiceLayer(String url) {
		super(url);
	}

	public void setLayerDefinitions(Map<Integer, String> layerDefinitions) {
		this.layerDefinitions = layerDefinitions;
	}

	public Map<Integer, String> getLayerDefinitions() {
		return layerDefinitions;
	}
}
