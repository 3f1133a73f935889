/*
 * A kind of frame that wraps a photo in a border; WhiteBorderFrameProvider answers id 1.
 */
package random.display.widget.frameprovider;

import android.content.Context;
import android.graphics.Bitmap;

public interface FrameProvider {
	int getProviderId();

	/** Returns a new bitmap: the image drawn inside this frame. */
	Bitmap drawFrame(Context context, Bitmap image);
}
