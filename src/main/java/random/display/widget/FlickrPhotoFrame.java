/*
 * A photo-frame widget fed by one static FlickrPhotoStreamImageProvider over two users' streams.
 * Every widget of this class in the process shares that provider, and FlickrPhotoFrameChooser
 * reads the same static fields.
 */
package random.display.widget;

import random.display.provider.ImageProvider;
import random.display.provider.flickr.FlickrPhotoStreamImageProvider;

/**
 * ClassName: FlickrPhotoFrame <br/>
 * Function: Shows the photos of a few Flickr photo streams, one after another<br/>
 * 
 */
public class FlickrPhotoFrame extends AbstractPhotoFrame {
    /**
     * Flattened name of FlickrPhotoFrameChooser; PhotoFrameWidgetsTest expects a tap on the photo
     * to start it.
     */
    static final String ACTIVITY_NAME = "random.display.base/random.display.widget.FlickrPhotoFrameChooser";
    // One provider for the life of the process: it keeps its listing and position between refreshes.
    static final FlickrPhotoStreamImageProvider PROVIDER = new FlickrPhotoStreamImageProvider(
            new String[] { "alice", "bob" });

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
        // 1,800,000 ms, which is 30 minutes.
        return 30 * 60 * 1000;
    }
}
