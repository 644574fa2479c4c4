package org.dalletra.sipphone.tang.set;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * HTTP requests of the call service; a failed request gives null.
 */
public class HttpUtils {

	/**
	 * Sends the keys and values as "k=v&..." pairs: method 1 as a POST form body, 0 as a GET query
	 * string. Returns the response body.
	 */
	public String getJson(String url, String[] keys, String[] values, int method) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < keys.length; i++) {
			if (i > 0)
				sb.append("&");
			sb.append(new HttpParam(keys[i], values[i]));
		}
		if (method == 0)
			return getURLResponse(url + "?" + sb);
		try {
			HttpURLConnection conn = open(url);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(sb.toString().getBytes("UTF-8"));
			out.close();
			return new String(read(conn), "UTF-8");
		} catch (IOException e) {
			CustomLog.e("Catch", e);
			return null;
		}
	}

	/**
	 * GETs the url and returns the response body.
	 */
	public static String getURLResponse(String url) {
		try {
			return new String(read(open(url)), "UTF-8");
		} catch (IOException e) {
			CustomLog.e("Catch", e);
			return null;
		}
	}

	/**
	 * Downloads the ad pictures, keeps each as a file under its name in FileDir.getFileDir() and
	 * returns those that came through.
	 */
	public static List<Bitmap> getNetWorkBitmap(String[] urls, String[] names) {
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		for (int i = 0; i < urls.length; i++) {
			try {
				byte[] data = read(open(urls[i]));
				FileOutputStream out = new FileOutputStream(new File(FileDir.getFileDir(), names[i]));
				out.write(data);
				out.close();
				bitmaps.add(BitmapFactory.decodeByteArray(data, 0, data.length));
			} catch (IOException e) {
				CustomLog.e("Catch", e);
			}
		}
		return bitmaps;
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		return conn;
	}

	private static byte[] read(HttpURLConnection conn) throws IOException {
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		conn.disconnect();
		return out.toByteArray();
	}
}
