package edu.evmenex.lib.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Talks to the library's chat server: each message is POSTed as a UTF-8 body and the reply body
 * is the answer.
 */
public class HttpRequestUtil {
	private static final String TAG = HttpRequestUtil.class.getSimpleName();

	/** The library server's address; by default the server on this machine. */
	public static String serverUrl = "http://localhost:8080/";

	/**
	 * Returns the server's reply, or null when the request fails.
	 */
	public static String postUTF8(String content) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(serverUrl).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(content.getBytes("UTF-8"));
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "server answered " + connection.getResponseCode());
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			IOUtils.copy(in, reply);
			in.close();
			return reply.toString("UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "request failed: " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
