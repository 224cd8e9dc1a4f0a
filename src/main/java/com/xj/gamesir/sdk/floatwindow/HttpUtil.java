package com.xj.gamesir.sdk.floatwindow;

import com.xj.gamesir.sdk.bluetooth.GamesirUtil;
import com.xj.gamesir.sdk.bluetooth.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Form POSTs to the vendor server. The system property "gamesir.server.url", when set, takes the
 * place of the URL given, so that another server (such as a local stand-in) can answer.
 */
public class HttpUtil {

	/**
	 * Posts the form body with the connect and read timeouts in seconds; returns the response
	 * body, or null when the request failed.
	 */
	public static String Post(String url, String body, int connectTimeout, int readTimeout) {
		HttpURLConnection connection = null;
		try {
			// When set, the property replaces url; otherwise url is used unchanged.
			connection = (HttpURLConnection) new URL(System.getProperty("gamesir.server.url", url)).openConnection();
			// Seconds to milliseconds, e.g. 10 gives 10000; 0 waits without limit.
			connection.setConnectTimeout(connectTimeout * 1000);
			connection.setReadTimeout(readTimeout * 1000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				// The body must already be form-encoded and is sent as UTF-8 bytes; a null body
				// ends in the catch and returns null.
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			// Throws for HTTP error statuses (400 and up), so those also return null.
			try (InputStream in = connection.getInputStream()) {
				ByteArrayOutputStream response = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int read; (read = in.read(buffer)) != -1; ) {
					response.write(buffer, 0, read);
				}
				// Decoded as UTF-8 whatever charset the response declares.
				return response.toString("UTF-8");
			}
		} catch (Exception e) {
			LogUtil.e(GamesirUtil.LOGTAG, "POST " + url + " failed: " + e);
			return null;
		} finally {
			if (connection != null) {
				// Runs on every path, success or failure.
				connection.disconnect();
			}
		}
	}
}
