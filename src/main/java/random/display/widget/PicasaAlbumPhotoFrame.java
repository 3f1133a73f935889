/*
 * A photo-frame widget fed by one PicasaAlbumImageProvider over two albums, set up once in a
 * static block. PicasaAlbumPhotoFrameChooser reads the same static fields, so both share that
 * provider.
 */
package random.display.widget;

import random.display.provider.ImageProvider;
import random.display.provider.picasa.PicasaAlbumImageProvider;

/**
 * ClassName: PicasaAlbumPhotoFrame <br/>
 * Function: Shows the photos of a few Picasa albums, one after another<br/>
 * 
 */
public class PicasaAlbumPhotoFrame extends AbstractPhotoFrame {
    static final String ACTIVITY_NAME = "random.display.base/random.display.widget.PicasaAlbumPhotoFrameChooser";
    // One provider for the life of the process: it keeps its listing and position between refreshes.
    static final PicasaAlbumImageProvider PROVIDER = new PicasaAlbumImageProvider();

    static {
        // Static initializers run in text order, so this runs after PROVIDER is assigned and
        // before any other class can read it; even a chooser that touches it first finds the ids
        // set. The arrays pair by position, user 0 with album 0, as ImageProvidersTest uses them.
        PROVIDER.setUserId(new String[] { "alice", "bob" });
        PROVIDER.setAlbumId(new String[] { "holiday", "garden" });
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
        // 1,800,000 ms, which is 30 minutes.
        return 30 * 60 * 1000;
    }
}
