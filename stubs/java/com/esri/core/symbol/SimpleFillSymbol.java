// Stand-in for the Esri ArcGIS Android SDK class com.esri.core.symbol.SimpleFillSymbol.
package com.esri.core.symbol;

public class SimpleFillSymbol extends Symbol {
	public SimpleFillSymbol(int color) {
		this.color = color;
	}
}
