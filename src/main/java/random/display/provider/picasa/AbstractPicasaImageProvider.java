/*
 * Shared base for the Picasa providers: downloadPicasaImage takes the image id, canonical web page
 * link and content URL from one feed entry and downloads the image. The getters report those
 * values for the most recent entry.
 */
package random.display.provider.picasa;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import random.display.provider.AbstractImageProvider;
import random.display.utils.HttpClientUtils;

public abstract class AbstractPicasaImageProvider extends AbstractImageProvider {
	protected static final String SEARCH_URL = "https://picasaweb.google.com/data/feed/api/all?max-results=200&kind=photo&imgmax=640&fields=entry(id,content,link)&access=public&alt=json&q=%s";
	protected static final String LIST_PHOTOS_URL = "https://picasaweb.google.com/data/feed/api/user/%s/albumid/%s?imgmax=640&fields=entry(id,content,link)&access=public&alt=json";
	private String lastUrl;
	private String lastWeb;
	private String currentImageId;
	
	protected Bitmap downloadPicasaImage(JSONObject entry) throws JSONException, IOException {
		currentImageId = entry.getJSONObject("id").getString("$t");
		JSONArray links = entry.getJSONArray("link");
		for(int i = 0; i < links.length(); ++i){
			// If several links carry the canonical rel the last one wins; if none does, lastWeb
			// keeps the value from an earlier entry.
			if(links.getJSONObject(i).getString("rel").equals("http://schemas.google.com/photos/2007#canonical")){
				lastWeb = links.getJSONObject(i).getString("href");
				Log.d("PicasaImageProvider", "herf: " + links.getJSONObject(i).getString("href"));
			}
		}
		
		String strImageUrl = entry.getJSONObject("content").getString("src");
		// Recorded before the download, so after a failed download the getters still describe the
		// entry that was attempted.
		lastUrl = strImageUrl;
		Log.d("PicasaImageProvider", "try to download image from " + strImageUrl);
		return HttpClientUtils.downloadImage("GET", strImageUrl);
	}
	
	@Override
	public String getCurrentSource() {
		return "picasa";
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
