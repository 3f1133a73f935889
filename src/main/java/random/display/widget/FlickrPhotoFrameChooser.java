/*
 * Configuration activity for FlickrPhotoFrame; it reads the widget's static fields rather than
 * keeping its own.
 */
package random.display.widget;

import random.display.provider.ImageProvider;

/**
 * ClassName: FlickrPhotoFrameChooser <br/>
 * Function: Configures a FlickrPhotoFrame widget: the user picks its photo frame<br/>
 * 
 */
public class FlickrPhotoFrameChooser extends AbstractPhotoFrameChooser {
    @Override
    protected ImageProvider getImageProvider() {
        // This is the widget's own instance, so any state the chooser's calls change is what the
        // widget's next refresh starts from.
        return FlickrPhotoFrame.PROVIDER;
    }

    @Override
    protected String getActivityName() {
        return FlickrPhotoFrame.ACTIVITY_NAME;
    }
}
