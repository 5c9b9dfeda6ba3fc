// Stand-in for the Esri ArcGIS Android SDK class com.esri.core.geometry.Polygon (keeps only its bounds).
package com.esri.core.geometry;

public class Polygon extends Geometry {
	private Envelope bounds;

	public void startPath(double x, double y) {
		lineTo(x, y);
	}

	public void lineTo(double x, double y) {
		if (bounds == null)
			bounds = new Envelope(x, y, x, y);
		else
			bounds.setCoords(Math.min(x, bounds.getXMin()), Math.min(y, bounds.getYMin()),
					Math.max(x, bounds.getXMax()), Math.max(y, bounds.getYMax()));
	}

	public void queryEnvelope(Envelope env) {
		if (bounds != null)
			bounds.queryEnvelope(env);
	}
}
