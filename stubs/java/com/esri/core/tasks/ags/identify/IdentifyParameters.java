// Stand-in for the Esri ArcGIS Android SDK class com.esri.core.tasks.ags.identify.IdentifyParameters.
package com.esri.core.tasks.ags.identify;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.SpatialReference;

import java.util.Map;

/**
 * Keeps values in package-private fields that IdentifyTask reads directly; the SDK class also has
 * public getters, which this stub lacks.
 */
public class IdentifyParameters {
	Geometry geometry;
	SpatialReference spatialReference;
	int tolerance, dpi = 96, mapWidth, mapHeight;
	/** 0 top, 1 visible, 2 all (the REST layers= prefix). */
	int layerMode;
	int[] layers;
	Map<String, String> layerDefs;
	Envelope mapExtent;

	public void setGeometry(Geometry geometry) {
		this.geometry = geometry;
	}

	public void setSpatialReference(SpatialReference spatialReference) {
		this.spatialReference = spatialReference;
	}

	public void setTolerance(int tolerance) {
		this.tolerance = tolerance;
	}

	public void setDPI(int dpi) {
		this.dpi = dpi;
	}

	public void setMapWidth(int mapWidth) {
		this.mapWidth = mapWidth;
	}

	public void setMapHeight(int mapHeight) {
		this.mapHeight = mapHeight;
	}

	public void setLayerMode(int layerMode) {
		this.layerMode = layerMode;
	}

	public void setLayers(int[] layers) {
		this.layers = layers;
	}

	public void setLayerDefs(Map<String, String> layerDefs) {
		this.layerDefs = layerDefs;
	}

	public void setMapExtent(Envelope mapExtent) {
		this.mapExtent = mapExtent;
	}
}
