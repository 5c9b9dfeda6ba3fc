/*
 * Converts dp to pixels by the display density, rounding to the nearest pixel.
 */
package com.prinerel.mes.utils;

import android.content.Context;

/**
 * 单位换算
 */
public class UnitsConversion {

	/**
	 * dip 转为 px
	 */
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
