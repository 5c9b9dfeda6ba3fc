/*
 * Posts a map of parameters as a URL-encoded UTF-8 form and returns the reply body as a UTF-8
 * string. It builds the whole body first, then opens the connection, writes the body, checks the
 * status and reads the reply into memory. The connection is disconnected in every case, even when
 * a step throws. Connecting waits at most 10 s and each read at most 30 s.
 */
package com.prinerel.mes.common.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Internet Client: 以表单方式(POST, UTF-8)提交参数, 返回应答内容
 * 
 */
public class InternetClient {

	public static String requestString(String url, Map<String, String> params) throws IOException {
		StringBuilder form = new StringBuilder();
		// Pairs follow the map's iteration order, and URLEncoder turns a space into '+', so {name:
		// "a b"} becomes name=a+b; an empty map posts an empty body.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200 ends in an IOException naming the code, so 201 or 204 also
			// fail here.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies the reply in 4 KB chunks until end of stream and only then decodes, so a
			// multi-byte character split across two chunks still decodes whole.
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return new String(body.toByteArray(), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
