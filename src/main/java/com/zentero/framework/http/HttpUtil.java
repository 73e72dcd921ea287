/*
 * Posts parameters as a multipart form and returns the response body decoded as UTF-8.
 */
package com.zentero.framework.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;

public final class HttpUtil {

	/**
	 * 以 multipart/form-data 提交各参数（值为 null 的不提交），返回应答的正文
	 */
	public static String post(String url, List<NameValuePair> params) throws IOException {
		MultipartEntity entity = new MultipartEntity(null);
		for (NameValuePair param : params) {
			// A null value is left out rather than sent as empty text.
			if (param.getValue() != null) {
				entity.addParam(param.getName(), param.getValue());
			}
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
			// The body length is known up front, so the connection can stream it instead of
			// buffering the whole request.
			connection.setFixedLengthStreamingMode(entity.getContentLength());
			OutputStream out = connection.getOutputStream();
			entity.writeTo(out);
			out.close();
			// Any status other than 200 becomes an IOException, so callers handle it like a
			// network error.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			// Reads 4096-byte chunks until read returns -1 at the end of the stream.
			for (int n; (n = in.read(chunk)) != -1;) {
				body.write(chunk, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			// Runs on success and on every exception, releasing the connection.
			connection.disconnect();
		}
	}
}
