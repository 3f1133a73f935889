/*
 * Shared helpers that apply a frame to a bitmap and publish the result to a widget. The frame list
 * is built once, on first use, and indexed by the number the chooser stores; drawFrame applies the
 * provider at that index. updateView writes the result to one of two PNG files kept for each
 * widget in app-private storage, points the widget's RemoteViews at that file's URI and sets a
 * click that launches the given activity. Publishing always happens on a new thread, and the
 * bitmap passed in is recycled afterwards.
 */
package random.display.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import random.display.base.R;
import random.display.utils.IntentUtils;
import random.display.widget.frameprovider.CartoonWoodFrameProvider;
import random.display.widget.frameprovider.FrameProvider;
import random.display.widget.frameprovider.ImageFrameProvider;
import random.display.widget.frameprovider.WhiteBorderFrameProvider;

/**
 * ClassName: PhotoFrame <br/>
 * Function: Show the picture in the photo frame<br/>
 * 
 */
public class PhotoFrame {

    /**
     * Built on first use by getFrameProviders; its order defines the frame indices: 0 image, 1
     * white border, 2 cartoon wood.
     */
    private static List<FrameProvider> frameProviders = null;
    private final static String PHOTO_CACHE_FILENAME1 = "widget_photoframe1.png";
    private final static String PHOTO_CACHE_FILENAME2 = "widget_photoframe2.png";

    /**
     * Alternates between two cache files per widget and overwrites the one written longer ago. For
     * widget 7, with neither file present, 7_widget_photoframe1.png is written; the next call
     * writes 7_widget_photoframe2.png; after that, whichever file has the older modification time
     * is overwritten. Consecutive calls therefore return different files, so the URI given to the
     * widget changes on each update.
     */
    public static File saveAsCache(Context context, Bitmap bm, int widgetId) throws IOException {

        File fiFirst = context.getFileStreamPath(widgetId + "_" + PHOTO_CACHE_FILENAME1);
        File fiSecond = context.getFileStreamPath(widgetId + "_" + PHOTO_CACHE_FILENAME2);
        String strFilename;
        File fiRet = null;
        if (!fiFirst.exists()) {
            strFilename = widgetId + "_" + PHOTO_CACHE_FILENAME1;
            fiRet = fiFirst;
        }
        else if (!fiSecond.exists()) {
            strFilename = widgetId + "_" + PHOTO_CACHE_FILENAME2;
            fiRet = fiSecond;
        }
        else if (fiFirst.lastModified() < fiSecond.lastModified()) {
            strFilename = widgetId + "_" + PHOTO_CACHE_FILENAME1;
            fiRet = fiFirst;
        }
        else {
            strFilename = widgetId + "_" + PHOTO_CACHE_FILENAME2;
            fiRet = fiSecond;
        }
        
        // The mode makes the file world-readable, so a process other than this app can open it
        // through the file URI.
        BufferedOutputStream out = new BufferedOutputStream(
                context.openFileOutput(strFilename, Context.MODE_WORLD_READABLE));
        try {
            // PNG is lossless, so compress ignores the quality argument of 30.
            bm.compress(Bitmap.CompressFormat.PNG, 30, out);
        }
        finally {
            out.close();
        }
        return fiRet;
    }

    /**
     * <br/>
     * 
     * @param context
     *            widget context
     * @param appWidgetManager
     *            An object of the AppWidgetManager class, which manages App
     *            Widgets in Android
     * @param appWidgetId
     *            widget id
     * @param image
     *            bitmap picture
     * @param activityName
     *            the target activity of the widget
     */
    public static void updateView(final Context context, final AppWidgetManager appWidgetManager,
            final int appWidgetId, final Bitmap image,final String activityName) {
        // The bitmap is compressed to disk on this thread rather than on the caller's.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RemoteViews views = new RemoteViews(context.getPackageName(),
                            R.layout.photoframewidget);
                    File cache = saveAsCache(context,image, appWidgetId);
                    // The widget receives a file URI rather than the bitmap itself.
                    views.setImageViewUri(R.id.photo, Uri.fromFile(cache));

                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                            IntentUtils.createLauncherIntent(activityName), 0);
                    views.setOnClickPendingIntent(R.id.photo, pendingIntent);

                    appWidgetManager.updateAppWidget(appWidgetId, views);
                }
                catch (IOException e) {
                    Log.e("PhotoFrame", "create cache file", e);
                }
                catch (Exception ex) {
                    Log.e("PhotoFrame", "update app widget", ex);
                }
                finally {
                    // Runs on success and after any failure, so a caller hands over the bitmap and
                    // must not use it once updateView has been called.
                    image.recycle();
                }
            }
        });
        thread.start();
    }

    public static List<FrameProvider> getFrameProviders() {
        // Locks on AbstractPhotoFrame.class so that concurrent refresh threads and the chooser
        // build the list only once.
        synchronized (AbstractPhotoFrame.class) {
            if (frameProviders == null) {
                frameProviders = new ArrayList<FrameProvider>();
                frameProviders.add(new ImageFrameProvider());
                frameProviders.add(new WhiteBorderFrameProvider());
                frameProviders.add(new CartoonWoodFrameProvider());
            }
        }
        return frameProviders;
    }

    /**
     * drawFrame:draw the selected photo frame and return the edited bitmap. <br/>
     * 
     * @param context
     *            application context
     * @param selected
     *            selected photo frame index
     * @param image
     *            the image needed to be drawn
     * @return the drawn image frame.
     */
    public static Bitmap drawFrame(Context context, int selected, Bitmap image) {
        List<FrameProvider> providers = getFrameProviders();
        // An index past the end of the list, such as 5 with three providers, returns the image
        // unframed.
        if (selected < providers.size()) {
            Log.d("PhotoFrame", "contains key: " + selected);
            image = providers.get(selected).drawFrame(context, image);
        }
        else {
            Log.d("PhotoFrame", "does not contain key: " + selected);
        }

        return image;
    }
}
