// Stand-in for the Esri ArcGIS Android SDK class com.esri.core.geometry.Point.
package com.esri.core.geometry;

public class Point extends Geometry {
	private final double x, y;

	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public void queryEnvelope(Envelope env) {
		env.setCoords(x, y, x, y);
	}
}
