/*
 * Downloads random images from a Picasa keyword search. Each query uses a random keyword from the
 * caller's array and caches up to 200 entries. Random picks come from that cache until it has been
 * used enough, and then a new search runs.
 */
package random.display.provider.picasa;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import random.display.utils.HttpClientUtils;

public class PicasaImageProvider extends AbstractPicasaImageProvider {
	private Random randomSeed = new Random(System.currentTimeMillis());

	private JSONArray cache = null;
	private String choosedKeyword = null;
	private int fetchCount = 0;
	
	public PicasaImageProvider() {
	}

	@Override
	public void initialize() {
		
	}
	
	private JSONObject doQuery(String strKey) throws IOException, JSONException{
		String strUrl = String.format(
				SEARCH_URL,
				URLEncoder.encode(strKey));
		
		String strRet = HttpClientUtils.doGet(strUrl);
		
		return (strRet == null) ? null : new JSONObject(strRet);
	}
	
	@Override
	public Bitmap downloadImage(String[] keywords) {
		Bitmap bitmap = null;
		// A null or empty keyword array returns null without touching the cache.
		if (keywords != null && keywords.length != 0) {
			try {
				JSONObject jsEntry;
				// Query a new random keyword when there is no cache or it has been used 5 times
				if (cache == null || fetchCount >= 5) {
					choosedKeyword = keywords[randomSeed.nextInt(keywords.length)];
					Log.d("PicasaImageProvider","choosed keyword: " + choosedKeyword);
					
					JSONObject jsRoot = doQuery(choosedKeyword);
					if (jsRoot.getJSONObject("feed") == null || jsRoot.getJSONObject("feed").getJSONArray("entry") == null || jsRoot.getJSONObject("feed").getJSONArray("entry").length() == 0) {
						Log.e("PicasaImageProvider","the keyword " + choosedKeyword + " doesn't have any feedback while querying.");
						// An empty result keeps the previous cache and count, so with fetchCount
						// still at 5 or more the next call searches again.
						return bitmap;
					}
					
					cache = jsRoot.getJSONObject("feed").getJSONArray("entry");
					fetchCount = 0;
				} else {
					// Traced from an empty cache: the query sets fetchCount to 0, the next calls
					// raise it to 1 through 5, and the seventh call searches again, so each
					// keyword serves six images.
					++fetchCount;
				}
				jsEntry = cache.getJSONObject(randomSeed.nextInt(cache.length()));
				bitmap = downloadPicasaImage(jsEntry);
			} catch (IOException e) {
				Log.e("PicasaImageProvider","the keyword " + choosedKeyword + " IOException.", e);
			} catch (JSONException e) {
				Log.e("PicasaImageProvider","the keyword " + choosedKeyword + " JSONException.", e);
			}
		}
		return bitmap;
	}
	
	@Override
	public String getCurrentKeyword() {
		return choosedKeyword;
	}
}
