/*
 * Refreshes home-screen widgets by fetching an image from a subclass-supplied ImageProvider,
 * wrapping it in the frame chosen for each widget instance and pushing it to the widget. A
 * repeating alarm armed in onEnabled broadcasts UPDATE_ACTION back to the concrete subclass at the
 * interval that subclass gives. onReceive turns that broadcast into onUpdate for every instance,
 * and each instance is refreshed on its own background thread. The frame choice is read from the
 * chooser's preferences, keyed by widget id, and drawing and publishing go through PhotoFrame.
 */
package random.display.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import random.display.base.R;
import random.display.provider.ImageProvider;

/**
 * ClassName: AbstractPhotoFrame <br/>
 * Function: The widget provider that shows an image inside the selected photo frame<br/>
 * 
 */
public abstract class AbstractPhotoFrame extends AppWidgetProvider {
    public static final String UPDATE_ACTION = "random.display.widgets.PhotoFrame.UPDATE_ACTION";
    private static final String TAG = "AbstractPhotoFrame";
    
    /**
     * Runs one refresh per widget id in four steps: read the frame index, select the image, draw
     * the frame, then hand the result to PhotoFrame.updateView, which publishes it on a further
     * thread.
     */
    private void updateWidget(final int appWidgetId, final Context context, final AppWidgetManager appWidgetManager) {
        // The download runs off the main thread, where the platform forbids network access
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Returns index 0 when the chooser never saved a choice for this id, so an
                // unconfigured widget gets the first frame.
                int selected = AbstractPhotoFrameChooser.loadPhotoFramePref(context, appWidgetId);
                Log.d(TAG, "appWidgetId["+appWidgetId+"] selected: " + selected);
                Bitmap bmImage = PhotoFrame.drawFrame(context, selected, selectImage(context));
                PhotoFrame.updateView(context, appWidgetManager, appWidgetId,
                        bmImage, getActivityName());
            }
        }).start();
    }
    
    /**
     * onUpdate:update the frame and showing it. <br/>
     * 
     * @see android.appwidget.AppWidgetProvider#onUpdate(android.content.Context,
     * android.appwidget.AppWidgetManager, int[])
     */

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {

        // Perform this loop procedure for each App Widget that belongs to this
        // provider
        for (int i = 0; i < appWidgetIds.length; i++) {
            updateWidget(appWidgetIds[i], context, appWidgetManager);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context,intent);
        // The superclass call already dispatches the standard widget broadcasts. Only the alarm
        // action is handled here: it refreshes every id bound to the concrete subclass, which
        // getClass names rather than this abstract class.
        if (UPDATE_ACTION.equals(intent.getAction())) {
            ComponentName thisWidget = new ComponentName(context, getClass());
            AppWidgetManager appWidgetMgr = AppWidgetManager.getInstance(context);
            onUpdate(context,appWidgetMgr,appWidgetMgr.getAppWidgetIds(thisWidget));
        }

    }
    
    @Override
    public void onEnabled(Context context) {

      Log.d(TAG, "Enter onEnable() ");
      super.onEnabled(context);
      try {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(UPDATE_ACTION, null, context,getClass());
        // Request code 0 together with the same action and component makes this PendingIntent
        // match the one built in onDisabled, which is what lets cancel find the alarm.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        // Repeatedly broadcast UPDATE_ACTION to refresh the widget
        am.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), getWaitTimeout(), pi);
      }
      catch (Exception e) {
        Log.e("PhotoFrame", "enable alarm failed", e);
      }
    }

    @Override
    public void onDisabled(Context context) {

      super.onDisabled(context);

          try {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent i = new Intent(UPDATE_ACTION, null, context,getClass());
            // Must be built exactly as in onEnabled; with a different action, class or request
            // code, cancel would not match the registered alarm.
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
            // Stop the repeating update alarm
            am.cancel(pi);
          }
          catch (Exception e) {
            Log.e("PhotoFrame", "disable alarm failed", e);
          }

    }
    
    /**
     * Never returns null, because a failed or empty download falls back to the bundled no_pic
     * drawable.
     */
    private Bitmap selectImage(Context ctx) {
      Bitmap bmImage;
      // one provider serves every widget of this kind and its chooser
      synchronized (getImageProvider()) {
        // initialize and downloadImage stay in one synchronized block so that no other thread can
        // reinitialize the shared provider between the two calls.
        getImageProvider().initialize();
        bmImage = getImageProvider().downloadImage();
      }
      
      if (bmImage == null) {
          bmImage = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.no_pic);
      }
      return bmImage;
    }
    
    /**
     * The lock in selectImage only keeps callers apart if every call returns the same instance.
     */
    protected abstract ImageProvider getImageProvider();
    protected abstract String getActivityName();
    /**
     * Repeat interval in milliseconds for setRepeating; the first broadcast is due at once,
     * because the start time is the current time.
     */
    protected abstract int getWaitTimeout();
}
