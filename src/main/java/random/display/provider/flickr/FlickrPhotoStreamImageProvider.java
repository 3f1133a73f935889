/*
 * Fetches up to 500 public photos of one Flickr user at a time and downloads images from that
 * list, either in list order or at random. downloadImage gets an entry from getNextImageEntry or
 * getRandomImageEntry. Both refill the shared cachedArray through listPhotos when it is empty or
 * older than EXPIRED_MINUTES, and each refill moves to another user id through nextUserId. The
 * user id array must be set, by the constructor or setUserId, before the first download, and
 * choosedUserId then names the user whose list is cached.
 */
package random.display.provider.flickr;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import random.display.utils.HttpClientUtils;

public class FlickrPhotoStreamImageProvider extends AbstractFlickrImageProvider {
	private static final int EXPIRED_MINUTES = 30;
	private Random randomSeed = new Random(System.currentTimeMillis());
	private JSONArray cachedArray;
	/**
	 * Field initializers run in declaration order, so randomSeed already exists here; one API key
	 * is picked per instance and reused for every request.
	 */
	private String cachedApiKey = apiKeys[randomSeed.nextInt(apiKeys.length)];
	private Date cachedDateTime = Calendar.getInstance().getTime();
	private String[] userId;
	private int imageIndex = -1;
	private int userIndex = -1;
	private boolean randomMode = false;
	private String choosedUserId;
	private int fetchCount = 0;
	
	public FlickrPhotoStreamImageProvider() {
		super();
	}

	public FlickrPhotoStreamImageProvider(String[] userId) {
		super();
		this.userId = userId;
	}

	public boolean isRandomMode() {
		return randomMode;
	}

	public void setRandomMode(boolean randomMode) {
		this.randomMode = randomMode;
	}
	
	public String[] getUserId() {
		return userId;
	}

	public void setUserId(String[] userId) {
		this.userId = userId;
	}

	@Override
	public void initialize() {		
	}
	
	private JSONObject getNextImageEntry() throws JSONException, IOException {
		JSONObject jsonObject = null;
		if (cachedArray == null || cacheExpired()) {
			imageIndex = -1;
			cachedArray = listPhotos();
			cachedDateTime = Calendar.getInstance().getTime();
		}
		if (cachedArray != null && cachedArray.length() != 0) {
			++imageIndex;
			// Entries before the last are returned in order, and the last one is returned with the
			// cache cleared: a list of 3 yields indexes 0, 1, 2, and the fourth call fetches the
			// next user's list.
			if (imageIndex < cachedArray.length() - 1) {
				jsonObject = cachedArray.getJSONObject(imageIndex);
			} else if (imageIndex == cachedArray.length() - 1) {
				jsonObject = cachedArray.getJSONObject(imageIndex);
				cachedArray = null;
				imageIndex = -1;
			}
		} else {
			getImageProviderListener().onNetworkError();
		}
		return jsonObject;
	}

	private JSONObject getRandomImageEntry() throws JSONException, IOException {
		JSONObject jsonObject = null;
		// Each list serves six random picks, since fetchCount restarts at 0 on a refill, rises by
		// one per pick, and the refill test only passes once it reaches 6.
		if (cachedArray == null || cacheExpired() || fetchCount > 5) {
			fetchCount = 0;
			cachedArray = listPhotos();
			cachedDateTime = Calendar.getInstance().getTime();
		}
		if (cachedArray != null && cachedArray.length() != 0) {
			++fetchCount;
			jsonObject = cachedArray.getJSONObject(randomSeed.nextInt(cachedArray.length()));
		} else {
			getImageProviderListener().onNetworkError();
		}
		return jsonObject;
	}
	
	@Override
	public Bitmap downloadImage(String[] keywords) {
		Bitmap bitmap = null;
		try {
			JSONObject jsObj;
			if (isRandomMode()) {
				jsObj = getRandomImageEntry();
			} else {
				jsObj = getNextImageEntry();
			}
			if (jsObj != null) {
				// choosedUserId names the user whose list supplied jsObj, because any refill
				// already happened inside the entry lookup above.
				bitmap = downloadFlickrImage(cachedApiKey, jsObj, choosedUserId);
			}
		} catch (Exception e) {
			Log.e("FlickrImageProvider", "list photo with " + getUserId(), e);
			e.printStackTrace();
		}
		return bitmap;
	}

	// The cached photo list is considered stale EXPIRED_MINUTES after it was fetched
	private boolean cacheExpired() {
		Date dCheck = (Date) cachedDateTime.clone();
		// Works on a clone so cachedDateTime itself is not moved; Date normalizes overflowing
		// minutes, so 10:45 plus 30 becomes 11:15.
		dCheck.setMinutes(dCheck.getMinutes() + EXPIRED_MINUTES);
		return Calendar.getInstance().getTime().after(dCheck);
	}

	private String nextUserId() {
		if (isRandomMode()) {
			userIndex = randomSeed.nextInt(getUserId().length);
		} else {
			// Round robin starting from -1: with three ids the indexes go 0, 1, 2, 0.
			userIndex = (userIndex >= getUserId().length - 1) ? 0 : userIndex + 1;
		}
		choosedUserId = getUserId()[userIndex];
		return choosedUserId;
	}
	
	private JSONArray listPhotos() throws IOException, JSONException {
		String strUrl = String.format(
				"http://api.flickr.com/services/rest/?method=flickr.people.getPublicPhotos&api_key=%s&user_id=%s&per_page=500&format=json",
				cachedApiKey, URLEncoder.encode(nextUserId()));
		String strJSON = HttpClientUtils.doGet(strUrl);
		// Strip the JSONP wrapper "jsonFlickrApi(...)"
		strJSON = strJSON.substring("jsonFlickrApi(".length());
		// Drops the closing parenthesis, leaving the bare JSON object for the parser.
		strJSON = strJSON.substring(0, strJSON.length() - 1);

		JSONArray array = null;
		JSONObject jsRoot = new JSONObject(strJSON);
		// A status other than ok yields null, which both entry lookups report to the listener as a
		// network error.
		if ("ok".equals(jsRoot.getString("stat"))) {
			JSONObject pJsArr = jsRoot.getJSONObject("photos");
			array = pJsArr.getJSONArray("photo");
		} else {
			Log.e("FlickrImageProvider", "list photo with " + choosedUserId + " failed, code: " + jsRoot.getString("err"));
		}
		return array;
	}

	@Override
	public String getCurrentKeyword() {
		return choosedUserId;
	}
}
