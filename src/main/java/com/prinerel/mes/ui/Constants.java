/*
 * Holds the key string for a home menu id.
 */
package com.prinerel.mes.ui;

public class Constants {
	public final static String HOME_MENU_ID_KEY = "_MENU_ID_";
}
