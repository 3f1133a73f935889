/*
 * Configuration activity for PicasaAlbumPhotoFrame; it reads that widget's static fields.
 */
package random.display.widget;

import random.display.provider.ImageProvider;

/**
 * ClassName: PicasaAlbumPhotoFrameChooser <br/>
 * Function: Configures a PicasaAlbumPhotoFrame widget: the user picks its photo frame<br/>
 * 
 */
public class PicasaAlbumPhotoFrameChooser extends AbstractPhotoFrameChooser {
    @Override
    protected ImageProvider getImageProvider() {
        // Reading this field initializes PicasaAlbumPhotoFrame, so the user and album ids are
        // already set, and the chooser shares the widget's state.
        return PicasaAlbumPhotoFrame.PROVIDER;
    }

    @Override
    protected String getActivityName() {
        return PicasaAlbumPhotoFrame.ACTIVITY_NAME;
    }
}
