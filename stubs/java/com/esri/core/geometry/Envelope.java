// Stand-in for the Esri ArcGIS Android SDK class com.esri.core.geometry.Envelope.
package com.esri.core.geometry;

public class Envelope extends Geometry {
	private double xmin, ymin, xmax, ymax;

	/**
	 * Coordinates start at zero here; the SDK's no-argument Envelope is empty, with NaN bounds.
	 */
	public Envelope() {
	}

	public Envelope(double xmin, double ymin, double xmax, double ymax) {
		setCoords(xmin, ymin, xmax, ymax);
	}

	public void setCoords(double xmin, double ymin, double xmax, double ymax) {
		this.xmin = Math.min(xmin, xmax);
		this.ymin = Math.min(ymin, ymax);
		this.xmax = Math.max(xmin, xmax);
		this.ymax = Math.max(ymin, ymax);
	}

	public double getXMin() {
		return xmin;
	}

	public double getYMin() {
		return ymin;
	}

	public double getXMax() {
		return xmax;
	}

	public double getYMax() {
		return ymax;
	}

	public double getWidth() {
		return xmax - xmin;
	}

	public double getHeight() {
		return ymax - ymin;
	}

	public Point getCenter() {
		return new Point((xmin + xmax) / 2, (ymin + ymax) / 2);
	}

	public void queryEnvelope(Envelope env) {
		env.setCoords(xmin, ymin, xmax, ymax);
	}
}
