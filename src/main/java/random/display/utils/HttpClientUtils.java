/*
 * Both public calls go through connect, which may move the URL onto the server named in
 * SERVER_PROPERTY, sends the request and rejects any status but 200. doGet then reads the whole
 * body as UTF-8 text, and downloadImage decodes it as a bitmap; each disconnects in finally.
 */
package random.display.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClientUtils {
	/**
	 * Java system property naming a server ("http://host:port") that every request goes to
	 * instead of the one its URL names; the path and query are kept. Unset, URLs are used as
	 * they are.
	 */
	public static final String SERVER_PROPERTY = "random.display.server";

	private static HttpURLConnection connect(String method, String strUrl) throws IOException {
		URL url = new URL(strUrl);
		String server = System.getProperty(SERVER_PROPERTY);
		if (server != null) {
			url = new URL(server + url.getFile());
		}
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod(method);
		// getResponseCode sends the request, so a 404 or even a 204 ends here as an IOException.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException(method + " " + url + " answered " + conn.getResponseCode());
		}
		return conn;
	}

	/** Returns the body of a 200 answer; any other answer is an IOException. */
	public static String doGet(String url) throws IOException {
		HttpURLConnection conn = connect("GET", url);
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Chunks are joined before decoding, so a UTF-8 character split across two reads still
			// decodes whole.
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	public static Bitmap downloadImage(String method, String url) throws IOException {
		HttpURLConnection conn = connect(method, url);
		try {
			// BitmapFactory returns null, not an exception, for a 200 body it cannot decode.
			return BitmapFactory.decodeStream(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}
}
