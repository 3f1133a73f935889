/*
 * Composites an image inside a frame by drawing both onto a new bitmap.
 */
package random.display.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class ImageUtils {
	/**
	 * Returns a new bitmap of the frame's size: the frame, with the image scaled into the
	 * rectangle inside the given borders.
	 */
	public static Bitmap drawImageOnIt(Bitmap frame, Bitmap image, int left, int top, int right,
			int bottom, Bitmap.Config config) {
		Bitmap bmRet = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), config);
		Canvas canvas = new Canvas(bmRet);
		canvas.drawBitmap(frame, 0, 0, null);
		// The image is stretched to fill the inner rectangle, so its aspect ratio is not kept. An
		// 84x68 frame with borders of 10 gives Rect(10, 10, 74, 58), a 64x48 area.
		canvas.drawBitmap(image, null,
				new Rect(left, top, frame.getWidth() - right, frame.getHeight() - bottom), null);
		return bmRet;
	}
}
