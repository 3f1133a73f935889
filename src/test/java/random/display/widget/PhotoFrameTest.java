/*
 * Checks PhotoFrame's static helpers directly: drawFrame for each frame index on a 64x48 red
 * photo, and saveAsCache's choice between two cache files.
 */
package random.display.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoFrameTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static Bitmap photo(int color) {
        Bitmap bm = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bm.eraseColor(color);
        return bm;
    }

    /**
     * Pixels (2, 2) and (width - 3, height - 3) lie inside every frame's border, and the centre
     * lies inside the photo.
     */
    private static void assertFramed(Bitmap framed, int width, int height, int frameColor) {
        assertEquals(width, framed.getWidth());
        assertEquals(height, framed.getHeight());
        assertEquals(frameColor, framed.getPixel(2, 2));
        assertEquals(frameColor, framed.getPixel(width - 3, height - 3));
        assertEquals(Color.RED, framed.getPixel(width / 2, height / 2));
    }

    @Test
    public void drawFrameDrawsEachFrameAroundThePhoto() {
        assertFramed(PhotoFrame.drawFrame(context, 0, photo(Color.RED)), 297, 366, 0xff1f3a93);
        // Frame 1 adds 10 pixels per side, giving 64 + 20 by 48 + 20. Frames 0 and 2 have fixed
        // sizes, and index 3 returns the very same bitmap unframed.
        assertFramed(PhotoFrame.drawFrame(context, 1, photo(Color.RED)), 84, 68, Color.WHITE);
        assertFramed(PhotoFrame.drawFrame(context, 2, photo(Color.RED)), 350, 448, 0xff8b5a2b);
        Bitmap image = photo(Color.RED);
        assertSame(image, PhotoFrame.drawFrame(context, 3, image));
    }

    @Test
    public void saveAsCacheRewritesTheOlderOfTwoFiles() throws Exception {
        File first = PhotoFrame.saveAsCache(context, photo(Color.RED), 7);
        File second = PhotoFrame.saveAsCache(context, photo(Color.GREEN), 7);
        assertNotEquals(first, second);
        // These timestamps make the first file the older, so the next save must overwrite it and
        // its decoded pixel must be blue.
        first.setLastModified(1000);
        second.setLastModified(2000);
        assertEquals(first, PhotoFrame.saveAsCache(context, photo(Color.BLUE), 7));
        assertEquals(Color.BLUE, BitmapFactory.decodeFile(first.getPath()).getPixel(0, 0));
        // Now the second file is older and is the one rewritten, so saves alternate between the
        // two files.
        first.setLastModified(3000);
        assertEquals(second, PhotoFrame.saveAsCache(context, photo(Color.BLUE), 7));
    }
}
