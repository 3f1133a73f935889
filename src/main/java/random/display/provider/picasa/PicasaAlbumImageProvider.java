/*
 * Downloads images from public Picasa albums, each named by a user id and an album id at the same
 * index of two parallel arrays. downloadImage takes entries from the cached album list, either in
 * order or at random. When that list is missing or older than EXPIRED_MINUTES, listEntries moves
 * to another album with nextAlbum and fetches its entries through listPhotos. Both arrays must be
 * set before the first download. IOException and JSONException are logged and turn into a null
 * bitmap.
 */
package random.display.provider.picasa;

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

public class PicasaAlbumImageProvider extends AbstractPicasaImageProvider {
	private static final int EXPIRED_MINUTES = 30;
	
	private String userId[];
	private String albumId[];
	private String choosedUserId;
	private String choosedAlbumId;
	private JSONArray cachedArray;
	private Date cachedDateTime = Calendar.getInstance().getTime();
	private int displayIndex = -1;
	private int albumIndex = -1;
	private int fetchCount = 0;
	private boolean randomMode = false;
	private Random randomSeed = new Random(System.currentTimeMillis());
	
	public boolean isRandomMode() {
		return randomMode;
	}

	public void setRandomMode(boolean _randomMode) {
		randomMode = _randomMode;
	}
	
	public String[] getUserId() {
		return userId;
	}

	public void setUserId(String[] userId) {
		this.userId = userId;
	}
	
	public String[] getAlbumId() {
		return albumId;
	}
	
	public void setAlbumId(String[] albumId) {
		this.albumId = albumId;
	}
	
	public PicasaAlbumImageProvider() {
	}

	@Override
	public void initialize() {
		
	}
	
	private JSONArray listEntries() throws JSONException, IOException {
		nextAlbum();
		JSONObject jsRoot = listPhotos();
		JSONArray pJsonArray = null;
		// An album with no entries leaves the result null, which the entry lookups report to the
		// listener as a network error.
		if (jsRoot.getJSONObject("feed") == null || jsRoot.getJSONObject("feed").getJSONArray("entry") == null || jsRoot.getJSONObject("feed").getJSONArray("entry").length() == 0) {
			Log.e("PicasaImageProvider","the album id " + getAlbumId() + " doesn't have any feedback while querying.");
		} else {
			pJsonArray = jsRoot.getJSONObject("feed").getJSONArray("entry");
		}
		return pJsonArray;
	}
	
	@Override
	public Bitmap downloadImage(String[] keyword) {
		Bitmap bitmap = null;
		try {
			JSONObject jsObj;
			if (isRandomMode()) {
				jsObj = getRandomImageEntry();
			} else {
				jsObj = getNextImageEntry();
			}
			if (jsObj != null) {
				bitmap = downloadPicasaImage(jsObj);
			}
		} catch (IOException e) {
			Log.e("PicasaImageProvider","the album " + getUserId() + "," + getAlbumId() + " IOException.", e);
		} catch (JSONException e) {
			Log.e("PicasaImageProvider","the album " + getUserId() + "," + getAlbumId() + " JSONException.", e);
		}
		return bitmap;
	}
	
	private JSONObject getNextImageEntry() throws JSONException, IOException {
		JSONObject jsonObject = null;
		if (cachedArray == null || cacheExpired()) {
			displayIndex = -1;
			cachedArray = listEntries();
			cachedDateTime = Calendar.getInstance().getTime();
		}
		if (cachedArray != null && cachedArray.length() != 0) {
			++displayIndex;
			// Walks the list in order and clears it after handing out the last entry, so the next
			// call loads the following album; with two entries the indexes go 0, 1, then a refill.
			if (displayIndex < cachedArray.length() - 1) {
				jsonObject = cachedArray.getJSONObject(displayIndex);
			} else if (displayIndex == cachedArray.length() - 1) {
				jsonObject = cachedArray.getJSONObject(displayIndex);
				cachedArray = null;
				displayIndex = -1;
			}
		} else {
			getImageProviderListener().onNetworkError();
		}
		return jsonObject;
	}

	private JSONObject getRandomImageEntry() throws JSONException, IOException {
		JSONObject jsonObject = null;
		// Each album list serves six random picks, since fetchCount restarts at 0 and the refill
		// happens once it exceeds 5.
		if (cachedArray == null || cacheExpired() || fetchCount > 5) {
			fetchCount = 0;
			cachedArray = listEntries();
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
	
	private void nextAlbum() {
		if (isRandomMode()) {
			// Random mode draws the index from the user id array and uses it in both arrays, so
			// albumId must be at least as long as userId.
			int nIndex = randomSeed.nextInt(getUserId().length);
			choosedUserId = getUserId()[nIndex];
			choosedAlbumId = getAlbumId()[nIndex];
		} else {
			// Sequential mode cycles by the album array's length, starting after -1: with three
			// albums the indexes go 0, 1, 2, 0.
			albumIndex = (albumIndex >= getAlbumId().length - 1) ? 0 : albumIndex + 1;
			choosedUserId = getUserId()[albumIndex];
			choosedAlbumId = getAlbumId()[albumIndex];
		}
	}
	
	private JSONObject listPhotos() throws IOException, JSONException {
		String strUrl = String.format(
				LIST_PHOTOS_URL,
				URLEncoder.encode(choosedUserId), URLEncoder.encode(choosedAlbumId));
		
		String strRet = HttpClientUtils.doGet(strUrl);
		
		return (strRet == null) ? null : new JSONObject(strRet);
	}
	
	// The cached entry list is considered stale EXPIRED_MINUTES after it was fetched
	private boolean cacheExpired() {
		// Clones the fetch time so the cache timestamp is unchanged while 30 minutes are added for
		// the comparison.
		Date dCheck = (Date) cachedDateTime.clone();
		dCheck.setMinutes(dCheck.getMinutes() + EXPIRED_MINUTES);
		return Calendar.getInstance().getTime().after(dCheck);
	}
}
