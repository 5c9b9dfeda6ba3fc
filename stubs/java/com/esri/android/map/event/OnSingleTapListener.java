// Stand-in for the Esri ArcGIS Android SDK interface com.esri.android.map.event.OnSingleTapListener.
package com.esri.android.map.event;

import java.io.Serializable;

public interface OnSingleTapListener extends Serializable {
	void onSingleTap(float x, float y);
}
