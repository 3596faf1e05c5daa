/*
 * Builds a multipart/form-data POST by hand over HttpURLConnection and returns the answer's
 * stream. post writes one part per params entry, then one part per FormFile with its name, file
 * name and type headers before the raw bytes, and ends with the closing boundary line.
 */
package com.quametor.app;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpUtil {
	static final String BOUNDARY = "----xianshi-form-boundary";

	/**
	 * Posts the fields and files as multipart/form-data and returns the body of the answer.
	 */
	public static InputStream post(String url, Map<String, String> params, FormFile[] files) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		// Needed before getOutputStream, which otherwise throws.
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		for (Map.Entry<String, String> entry : params.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
					+ entry.getValue() + "\r\n").getBytes("UTF-8"));
		}
		for (FormFile file : files) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.formName + "\"; filename=\""
					+ file.fileName + "\"\r\nContent-Type: " + file.contentType + "\r\n\r\n").getBytes("UTF-8"));
			out.write(file.data);
			out.write("\r\n".getBytes("UTF-8"));
		}
		// The closing delimiter is the boundary with a trailing "--"; without it the server can't
		// tell that the last part has ended.
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.flush();
		out.close();
		return conn.getInputStream();
	}
}
