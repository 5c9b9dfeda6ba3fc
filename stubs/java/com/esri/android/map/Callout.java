// Stand-in for the Esri ArcGIS Android SDK class com.esri.android.map.Callout: shows its view in the MapView above the anchor.
package com.esri.android.map;

import android.view.View;

import com.esri.core.geometry.Point;

public class Callout {
	private final MapView map;
	View content;
	Point anchor;
	int maxWidth = 400, maxHeight = 400;
	private int style;

	Callout(MapView map) {
		this.map = map;
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
		map.requestLayout();
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
		map.requestLayout();
	}

	/** Keeps the id of the style's xml resource; the stand-in does not read it. */
	public void setStyle(int resId) {
		style = resId;
	}

	public void setContent(View view) {
		boolean showing = isShowing();
		hide();
		content = view;
		if (showing)
			map.addView(view);
	}

	public View getContent() {
		return content;
	}

	public void show(Point anchor, View view) {
		setContent(view);
		this.anchor = anchor;
		if (!isShowing())
			map.addView(view);
	}

	public void hide() {
		if (isShowing())
			map.removeView(content);
	}

	public boolean isShowing() {
		return content != null && content.getParent() == map;
	}
}
