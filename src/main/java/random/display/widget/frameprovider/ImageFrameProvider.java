/*
 * Draws a picture inside a decorative frame bitmap. drawFrame decodes the frame, sizes each border
 * as a fixed fraction of its width or height, and passes both bitmaps and the four insets to
 * ImageUtils.drawImageOnIt. Subclasses override the image and border methods.
 */
package random.display.widget.frameprovider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import random.display.base.R;
import random.display.utils.ImageUtils;

public class ImageFrameProvider implements FrameProvider {
	protected Bitmap getFrameImage(Context context) {
		return BitmapFactory.decodeResource(context.getResources(),
				R.drawable.frame);
	}

	// Borders are scaled relative to the frame image's dimensions
	protected int getBorderTop(Bitmap frame) {
		// Integer math: a 366-pixel-high frame yields a 49-pixel top border.
		return frame.getHeight() * 49 / 366;
	}

	protected int getBorderLeft(Bitmap frame) {
		return frame.getWidth() * 49 / 297;
	}

	protected int getBorderRight(Bitmap frame) {
		return frame.getWidth() * 49 / 297;
	}

	protected int getBorderBottom(Bitmap frame) {
		return frame.getHeight() * 49 / 366;
	}

	@Override
	public int getProviderId() {
		return 0;
	}

	@Override
	public Bitmap drawFrame(Context context, Bitmap image) {
		Bitmap bmFrame = getFrameImage(context);
		Log.d("ImageFrame", "bmFrame: " + bmFrame);
		Bitmap bmImage = ImageUtils.drawImageOnIt(bmFrame, image,
				getBorderLeft(bmFrame), getBorderTop(bmFrame),
				getBorderRight(bmFrame), getBorderBottom(bmFrame),
				Bitmap.Config.ARGB_4444);
		// The frame is recycled right after drawing, so each getFrameImage override must return a
		// fresh bitmap on every call.
		bmFrame.recycle();
		return bmImage;
	}

}
