/*
 * Frames a photo in a white border, giving a result 20 pixels wider and taller than the photo.
 */
package random.display.widget.frameprovider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import random.display.utils.ImageUtils;

public class WhiteBorderFrameProvider implements FrameProvider {
	/**
	 * A 64x48 photo gives an 84x68 result, the size PhotoFrameTest expects for frame 1.
	 */
	private static final int BORDER = 10;

	@Override
	public int getProviderId() {
		return 1;
	}

	@Override
	public Bitmap drawFrame(Context context, Bitmap image) {
		// The frame is a white bitmap one border wider than the image on every side.
		Bitmap bmFrame = Bitmap.createBitmap(image.getWidth() + 2 * BORDER,
				image.getHeight() + 2 * BORDER, Bitmap.Config.ARGB_4444);
		bmFrame.eraseColor(Color.WHITE);
		Bitmap bmImage = ImageUtils.drawImageOnIt(bmFrame, image, BORDER, BORDER, BORDER, BORDER,
				Bitmap.Config.ARGB_4444);
		// The white bitmap was only a drawing source; recycling it after the draw frees its pixels
		// at once, while the caller's image is left alone.
		bmFrame.recycle();
		return bmImage;
	}
}
