/*
 * Stores the login AccessBean in private SharedPreferences as a Java-serialized, Base64 string,
 * and reads it back. A static field keeps the bean from the latest writeBean for the life of the
 * process. When neither remember password nor auto login is set, only the username is persisted.
 * loadBean then fills a null stored password from that in-memory bean if the usernames match. So
 * in that case a password is available only after writeBean has run in the same process.
 */
package com.prinerel.mes.common.preferences.access;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.prinerel.mes.common.preferences.PreferencesKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * Access Preferences Utils
 * 
 */
public class AccessUtils {

	/**
	 * 本次登录的 AccessBean: 不记住密码 (也不自动登录) 时, 密码只留在内存里
	 */
	private static AccessBean current;

	/**
	 * Save AccessBean to Preferences
	 */
	public static void writeBean(Context context, AccessBean ab) {
		current = ab;
		AccessBean saved = ab;
		// Example: with both flags false, a new bean holding only the copied username is written;
		// with either flag true, the whole bean is written, password included.
		if(!ab.isRememberPassword() && !ab.isAutoLogin()) {
			saved = new AccessBean();
			saved.setUsername(ab.getUsername());
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(saved);
			String base64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
			
			SharedPreferences spf = context.getSharedPreferences(PreferencesKey.SharedPreferencesKey, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = spf.edit();
			edit.putString(PreferencesKey.PreferencesAccessKey, base64);
			// commit writes synchronously. If serialization throws before this point, the stored
			// entry keeps its previous value, although current has already been replaced.
			edit.commit();
			oos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取登录AccessBean
	 */
	public static AccessBean loadBean(Context context) {
		SharedPreferences spf = context.getSharedPreferences(PreferencesKey.SharedPreferencesKey, Context.MODE_PRIVATE);
		
		String base64 = spf.getString(PreferencesKey.PreferencesAccessKey, "");
		
		// A missing entry returns the default, so it skips decoding and ends in null.
		if(!"".equals(base64)) {
			byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
			try {
				ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
				AccessBean ab = (AccessBean) ois.readObject();
				ois.close();
				// 没存的密码取自本次登录
				if(ab.getPassword() == null && current != null && current.getUsername().equals(ab.getUsername())) {
					// Runs only when the stored username equals the in-memory one, so the password
					// of a different session user is never copied in.
					ab.setPassword(current.getPassword());
				}
				return ab;
			} catch (StreamCorruptedException e) {
				// Every decode failure is printed and falls through to return null, so a corrupt
				// entry looks the same to callers as no login.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
