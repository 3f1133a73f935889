/*
 * Stores keywords for the no-argument downloadImage to pass on to downloadImage(String[]), and
 * gives subclasses a listener that logs listing failures under the tag ImageProvider.
 */
package random.display.provider;

import android.graphics.Bitmap;
import android.util.Log;

public abstract class AbstractImageProvider implements ImageProvider {
	private String[] keywords;
	private ImageProviderListener imageProviderListener = new ImageProviderListener() {
		@Override
		public void onNetworkError() {
			Log.e("ImageProvider", "listing failed for " + getCurrentKeyword());
		}
	};

	public void setKeywords(String[] keywords) {
		this.keywords = keywords;
	}

	@Override
	public Bitmap downloadImage() {
		return downloadImage(keywords);
	}

	public ImageProviderListener getImageProviderListener() {
		return imageProviderListener;
	}

	@Override
	public String getCurrentKeyword() {
		// Unless a subclass overrides this, the listener logs the null keyword as "listing failed
		// for null".
		return null;
	}
}
