/*
 * Widgets and choosers reach every photo source through this interface; AbstractImageProvider
 * implements the no-argument downloadImage by passing its stored keywords to the overload that
 * takes them.
 */
package random.display.provider;

import android.graphics.Bitmap;

/**
 * A source of photos for the widget. downloadImage fetches the next photo, and the getters
 * describe the photo fetched last.
 */
public interface ImageProvider {
	void initialize();

	Bitmap downloadImage();

	Bitmap downloadImage(String[] keywords);

	String getCurrentKeyword();

	String getCurrentSource();

	String getCurrentUrl();

	String getCurrentWeb();

	String getCurrentImageId();
}
