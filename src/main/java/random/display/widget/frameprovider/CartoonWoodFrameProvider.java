/*
 * Supplies a wood-style frame by swapping in another drawable and narrower border ratios, while
 * the inherited drawFrame does the decoding, drawing and recycling.
 */
package random.display.widget.frameprovider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import random.display.base.R;

public class CartoonWoodFrameProvider extends ImageFrameProvider {
	@Override
	protected int getBorderBottom(Bitmap frame) {
		// Multiplying before dividing keeps integer precision; a 448-pixel-high frame gives a
		// 24-pixel bottom border.
		return frame.getHeight()*24/448;
	}

	@Override
	protected int getBorderRight(Bitmap frame) {
		return frame.getWidth()*30/350;
	}

	@Override
	protected int getBorderLeft(Bitmap frame) {
		return frame.getWidth()*30/350;
	}

	@Override
	protected int getBorderTop(Bitmap frame) {
		return frame.getHeight()*24/448;
	}

	@Override
	protected Bitmap getFrameImage(Context context) {
		return BitmapFactory.decodeResource(context.getResources(),
				R.drawable.woodframe);
	}

	@Override
	public int getProviderId() {
		return 2;
	}

}
