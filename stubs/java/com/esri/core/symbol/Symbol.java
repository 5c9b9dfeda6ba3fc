// Stand-in for the Esri ArcGIS Android SDK class com.esri.core.symbol.Symbol.
package com.esri.core.symbol;

public abstract class Symbol {
	protected int color;

	public int getColor() {
		return color;
	}
}
