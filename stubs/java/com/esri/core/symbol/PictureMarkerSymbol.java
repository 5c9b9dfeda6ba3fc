// Stand-in for the Esri ArcGIS Android SDK class com.esri.core.symbol.PictureMarkerSymbol.
package com.esri.core.symbol;

import android.graphics.drawable.Drawable;

public class PictureMarkerSymbol extends Symbol {
	private final Drawable drawable;

	public PictureMarkerSymbol(Drawable drawable) {
		this.drawable = drawable;
	}
}
