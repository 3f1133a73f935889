/*
 * Downloads one Flickr photo from the JSON entry that a subclass's listing supplied.
 * downloadFlickrImage asks flickr.photos.getSizes for that photo, takes the last size's source URL
 * and downloads the bitmap, recording the id, page and image URL along the way. The getters report
 * only the most recent call, and getCurrentSource is fixed at flickr.
 */
package random.display.provider.flickr;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import random.display.provider.AbstractImageProvider;
import random.display.utils.HttpClientUtils;

public abstract class AbstractFlickrImageProvider extends AbstractImageProvider {
	/**
	 * The app's Flickr API keys. A placeholder stands here until the app is given its own key.
	 */
	protected static final String[] apiKeys = { "YOUR_FLICKR_API_KEY" };
	private static final String GET_SIZES_URL = "http://api.flickr.com/services/rest/?method=flickr.photos.getSizes&api_key=%s&photo_id=%s&format=json";
	private String lastUrl;
	private String lastWeb;
	private String currentImageId;

	/**
	 * Asks for the photo's sizes with the same API key and downloads the last (largest) one.
	 */
	protected Bitmap downloadFlickrImage(String apiKey, JSONObject photo, String userId) throws JSONException, IOException {
		// The id and page URL are set before any request. If getSizes or the download then throws,
		// getCurrentImageId and getCurrentWeb already name the new photo while getCurrentUrl still
		// names the previous one.
		currentImageId = photo.getString("id");
		lastWeb = "http://www.flickr.com/photos/" + userId + "/" + currentImageId;
		// The body must start with exactly the 14-character JSONP prefix and end with its single
		// closing parenthesis. Anything after it, even a trailing newline, breaks the cut.
		String strJSON = HttpClientUtils.doGet(String.format(GET_SIZES_URL, apiKey, URLEncoder.encode(currentImageId)));
		// Strip the JSONP wrapper "jsonFlickrApi(...)"
		JSONObject jsRoot = new JSONObject(strJSON.substring("jsonFlickrApi(".length(), strJSON.length() - 1));
		JSONArray sizes = jsRoot.getJSONObject("sizes").getJSONArray("size");
		// The last entry is taken. An empty size array makes the index -1, and getJSONObject
		// throws JSONException.
		lastUrl = sizes.getJSONObject(sizes.length() - 1).getString("source");
		Log.d("FlickrImageProvider", "try to download image from " + lastUrl);
		return HttpClientUtils.downloadImage("GET", lastUrl);
	}

	@Override
	public String getCurrentSource() {
		return "flickr";
	}

	@Override
	public String getCurrentUrl() {
		return lastUrl;
	}

	@Override
	public String getCurrentWeb() {
		return lastWeb;
	}

	@Override
	public String getCurrentImageId() {
		return currentImageId;
	}
}
