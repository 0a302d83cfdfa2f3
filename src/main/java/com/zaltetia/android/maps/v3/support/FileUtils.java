/*
 * Provides a blocking HTTP download that reads the whole response body into memory.
 */
package com.zaltetia.android.maps.v3.support;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtils {

	/**
	 * Fetches the URL with an HTTP GET; the tile layers call it on their worker threads.
	 * @return the body of a 200 response, or null on any other answer or failure
	 */
	public static byte[] download(String url) {
		HttpURLConnection connection = null;
		try {
			// A malformed URL, or a scheme that does not give an HttpURLConnection, throws here
			// and ends in the catch, which returns null.
			connection = (HttpURLConnection) new URL(url).openConnection();
			// 30 s to connect and 60 s for each read, so a stalled server blocks the calling
			// thread for at most that long between bytes.
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(60000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int count;
				// read returns -1 at the end of the stream; the loop stops on any count that is
				// not positive.
				while ((count = in.read(buffer)) > 0)
					out.write(buffer, 0, count);
				return out.toByteArray();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
