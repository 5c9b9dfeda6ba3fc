// Stand-in for the Esri ArcGIS Android SDK class com.esri.core.map.FeatureSet.
package com.esri.core.map;

public class FeatureSet {
	private Graphic[] graphics = new Graphic[0];

	public Graphic[] getGraphics() {
		return graphics;
	}

	public void setGraphics(Graphic[] graphics) {
		this.graphics = graphics;
	}
}
