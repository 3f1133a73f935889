/*
 * A photo-frame widget that searches Picasa with two fixed keywords through one static
 * PicasaImageProvider. PicasaPhotoFrameChooser reads the same provider and activity name.
 */
package random.display.widget;

import random.display.provider.ImageProvider;
import random.display.provider.picasa.PicasaImageProvider;

/**
 * ClassName: PicasaPhotoFrame <br/>
 * Function: Shows Picasa photos found by one of a few keywords<br/>
 * 
 */
public class PicasaPhotoFrame extends AbstractPhotoFrame {
    static final String ACTIVITY_NAME = "random.display.base/random.display.widget.PicasaPhotoFrameChooser";
    // One provider for the life of the process: it keeps its listing and position between refreshes.
    static final PicasaImageProvider PROVIDER = new PicasaImageProvider();

    static {
        // The stored pair is what the no-argument downloadImage passes to downloadImage(String[]).
        PROVIDER.setKeywords(new String[] { "sunset", "tree" });
    }

    @Override
    protected ImageProvider getImageProvider() {
        return PROVIDER;
    }

    @Override
    protected String getActivityName() {
        return ACTIVITY_NAME;
    }

    @Override
    protected int getWaitTimeout() {
        // 1,800,000 ms; the alarm test checks this interval.
        return 30 * 60 * 1000;
    }
}
