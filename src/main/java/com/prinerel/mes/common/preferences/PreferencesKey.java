/*
 * Holds the SharedPreferences file name and the key under which the login bean is stored.
 */
package com.prinerel.mes.common.preferences;

/**
 * Keyword of Preferences
 * 
 */
public class PreferencesKey {
	public final static String SharedPreferencesKey = "_com_prinerel_mes_";
	
	public final static String PreferencesAccessKey = "accessBean";
}
