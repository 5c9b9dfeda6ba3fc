// Stand-in for the Esri ArcGIS Android SDK class com.esri.android.map.Layer (draws nothing).
package com.esri.android.map;

public abstract class Layer {
	private final String url;

	protected Layer(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
