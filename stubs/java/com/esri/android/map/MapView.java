// Stand-in for the Esri ArcGIS Android SDK class com.esri.android.map.MapView: keeps layers, extent and listeners, draws no map.
package com.esri.android.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.event.OnZoomListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	private static final double DPI = 96, METERS_PER_INCH = 0.0254;
	private final List<Layer> layers = new ArrayList<Layer>();
	/** The map area shown, stretched linearly over the view. */
	private final Envelope extent = new Envelope();
	private OnSingleTapListener onSingleTapListener;
	private OnZoomListener onZoomListener;
	private Callout callout;
	private boolean paused;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int addLayer(Layer layer) {
		layers.add(layer);
		return layers.size() - 1;
	}

	public Layer[] getLayers() {
		return layers.toArray(new Layer[layers.size()]);
	}

	/** Loaded as soon as it has a layer (the stand-in layers fetch nothing). */
	public boolean isLoaded() {
		return !layers.isEmpty();
	}

	public void setExtent(Geometry geometry) {
		geometry.queryEnvelope(extent);
		requestLayout();
	}

	public Polygon getExtent() {
		Polygon p = new Polygon();
		p.startPath(extent.getXMin(), extent.getYMin());
		p.lineTo(extent.getXMin(), extent.getYMax());
		p.lineTo(extent.getXMax(), extent.getYMax());
		p.lineTo(extent.getXMax(), extent.getYMin());
		return p;
	}

	public Point getCenter() {
		return extent.getCenter();
	}

	/** None: the stand-in layers read no service info. */
	public SpatialReference getSpatialReference() {
		return null;
	}

	public void setMapBackground(int bkColor, int gridColor, float gridSize, float gridLineSize) {
		// Only the background color is set, made opaque; gridColor, gridSize and gridLineSize are
		// ignored, while the SDK draws a grid from them.
		setBackgroundColor(0xff000000 | bkColor);
	}

	/** Scale denominator: map units (meters) per pixel at 96 dpi. */
	public double getScale() {
		return extent.getWidth() / Math.max(1, getWidth()) * DPI / METERS_PER_INCH;
	}

	public Point toMapPoint(float x, float y) {
		return new Point(extent.getXMin() + x * extent.getWidth() / Math.max(1, getWidth()),
				extent.getYMax() - y * extent.getHeight() / Math.max(1, getHeight()));
	}

	public Point toScreenPoint(Point p) {
		return new Point((p.getX() - extent.getXMin()) * Math.max(1, getWidth()) / extent.getWidth(),
				(extent.getYMax() - p.getY()) * Math.max(1, getHeight()) / extent.getHeight());
	}

	/** Zooms in by factor (below 1: out) about centerPt, which becomes the center. */
	public void zoomTo(Point centerPt, float factor) {
		Point pivot = toScreenPoint(centerPt);
		if (onZoomListener != null)
			onZoomListener.preAction((float) pivot.getX(), (float) pivot.getY(), factor);
		double w = extent.getWidth() / factor / 2, h = extent.getHeight() / factor / 2;
		extent.setCoords(centerPt.getX() - w, centerPt.getY() - h, centerPt.getX() + w, centerPt.getY() + h);
		requestLayout();
		if (onZoomListener != null)
			onZoomListener.postAction((float) pivot.getX(), (float) pivot.getY(), factor);
	}

	public void setOnSingleTapListener(OnSingleTapListener listener) {
		onSingleTapListener = listener;
	}

	public void setOnZoomListener(OnZoomListener listener) {
		onZoomListener = listener;
	}

	public Callout getCallout() {
		if (callout == null)
			callout = new Callout(this);
		return callout;
	}

	public void pause() {
		paused = true;
	}

	public void unpause() {
		paused = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every finger lift is reported as a single tap, even after a drag, and the view neither
		// pans nor pinch-zooms, unlike the SDK MapView.
		if (event.getAction() == MotionEvent.ACTION_UP && onSingleTapListener != null)
			onSingleTapListener.onSingleTap(event.getX(), event.getY());
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (callout != null && callout.isShowing())
			callout.content.measure(MeasureSpec.makeMeasureSpec(Math.min(callout.maxWidth, getMeasuredWidth()), MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(callout.maxHeight, MeasureSpec.AT_MOST));
	}

	/** The callout's view sits centered above its anchor, kept inside the view. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (callout != null && callout.isShowing()) {
			View v = callout.content;
			Point s = toScreenPoint(callout.anchor);
			int x = (int) s.getX() - v.getMeasuredWidth() / 2, y = (int) s.getY() - v.getMeasuredHeight();
			x = Math.max(0, Math.min(x, getWidth() - v.getMeasuredWidth()));
			y = Math.max(0, y);
			v.layout(x, y, x + v.getMeasuredWidth(), y + v.getMeasuredHeight());
		}
	}
}
