/*
 * Configuration activity for PicasaPhotoFrame; it reads that widget's static fields.
 */
package random.display.widget;

import random.display.provider.ImageProvider;

/**
 * ClassName: PicasaPhotoFrameChooser <br/>
 * Function: Configures a PicasaPhotoFrame widget: the user picks its photo frame<br/>
 * 
 */
public class PicasaPhotoFrameChooser extends AbstractPhotoFrameChooser {
    @Override
    protected ImageProvider getImageProvider() {
        // This is the widget's instance, so the chooser searches with the same keywords and shares
        // its state.
        return PicasaPhotoFrame.PROVIDER;
    }

    @Override
    protected String getActivityName() {
        return PicasaPhotoFrame.ACTIVITY_NAME;
    }
}
