/*
 * Converts objects to and from text by pairing Java serialization with Android Base64: encode
 * writes the object through an ObjectOutputStream and Base64-encodes the bytes, and decode
 * reverses those steps.
 */
package com.prinerel.mes.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class Base64Utils {

	public static String encode(Object object) {
		String encodedObject = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(object);
			encodedObject = new String(Base64.encode(bos.toByteArray(),
					Base64.DEFAULT));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return encodedObject;
	}

	/**
	 * Returns null for an empty string or for any read failure. The result is an unchecked cast,
	 * so a wrong type only shows up where the caller uses it.
	 */
	public static <T> T decode(String src, Class<T> clazz) {
		Object object = null;
		if(!"".equals(src)){
			byte[] base64Bytes = Base64.decode(src, Base64.DEFAULT);
			ByteArrayInputStream bis = new ByteArrayInputStream(base64Bytes);
			try {
				ObjectInputStream ois = new ObjectInputStream(bis);
				object = ois.readObject();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return (T) object;
	}
}
