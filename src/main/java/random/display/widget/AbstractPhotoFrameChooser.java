/*
 * Configuration activity for a photo-frame widget. It shows one gallery item per registered frame,
 * each drawing the same downloaded photo inside that frame. A tap stores the chosen index under
 * the widget id, publishes the framed image at once and returns RESULT_OK with the id. The widget
 * id arrives in the launching intent, and the static save and load helpers form the preference
 * store that AbstractPhotoFrame reads on later refreshes. The adapter starts a single background
 * download the first time a view is requested and redraws every item when it finishes.
 */
package random.display.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import random.display.base.R;
import random.display.provider.ImageProvider;

/**
 * ClassName: AbstractPhotoFrameChooser <br/>
 * Function: The main activity in which user can select the photo frame<br/>
 * 
 */
public abstract class AbstractPhotoFrameChooser extends Activity {
    /**
     * One preferences file holds the choice for every widget, with keys made from PREF_PREFIX_KEY
     * plus the widget id; widget 42, for example, is stored under prefix_42.
     */
    private static final String PREFS_NAME = "random.display.widget.PhotoFrameChooser";
    private static final String PREF_PREFIX_KEY = "prefix_";
    private DisplayMetrics dm = new DisplayMetrics();
    /**
     * Stays INVALID_APPWIDGET_ID when the launching intent carries no extras or no id.
     */
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    /**
     * onCreate:The method will do a gallery and do image setting and uri
     * setting to the image frame. <br/>
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.photoframechooser);

        setTitle(getText(R.string.photo_frame_chooser_title));
        // Fills dm with the screen size, which later sizes every gallery item to the full display.
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        final Gallery gallery = (Gallery) findViewById(R.id.gallery1);
        gallery.setAdapter(new ImageAdapter(this));
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos,
                    long id) {
                // The preference is written before the view update so that later alarm-driven
                // refreshes keep the same frame.
                savePhotoFramePref(AbstractPhotoFrameChooser.this, mAppWidgetId,
                        pos);

                Context context = AbstractPhotoFrameChooser.this;
                AppWidgetManager appWidgetManager = AppWidgetManager
                        .getInstance(AbstractPhotoFrameChooser.this);
                // Builds a fresh view for pos rather than using the clicked one. getView always
                // sets a bitmap on an ImageView, so the drawable is a BitmapDrawable, which the
                // cast relies on.
                ImageView iv = (ImageView) gallery.getAdapter().getView(pos,
                        null, null);
                Bitmap image = ((BitmapDrawable)iv.getDrawable()).getBitmap();
                PhotoFrame.updateView(context, appWidgetManager, mAppWidgetId, image,
                        getActivityName());

                // The widget host expects the result to echo EXTRA_APPWIDGET_ID with RESULT_OK
                // before it adds the widget.
                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                        mAppWidgetId);
                setResult(RESULT_OK, resultValue);
                AbstractPhotoFrameChooser.this.finish();
            }
        });

        // Posting defers the toast until the gallery's message queue runs it, after onCreate has
        // returned.
        gallery.post(new Runnable() {
            @Override
            public void run() {
                Toast
                        .makeText(
                                AbstractPhotoFrameChooser.this,
                                AbstractPhotoFrameChooser.this
                                        .getText(R.string.selected_photo_frame_instruction),
                                Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 
     * Class ImageAdapter Function: Set the image of the gallery. <br/>
     * 
     */
    public class ImageAdapter extends BaseAdapter {
        /**
         * Resource id of the theme's gallery item background, or 0 when the theme defines none.
         */
        int mGalleryItemBackground;
        private Context mContext;
        /**
         * Shared by all items: null until the first getView, then no_pic, then the downloaded
         * photo once it arrives.
         */
        private Bitmap mSelectedImage = null;

        public ImageAdapter(Context c) {
            mContext = c;
            TypedArray typedArray = obtainStyledAttributes(R.styleable.Gallery);
            mGalleryItemBackground = typedArray.getResourceId(
                    R.styleable.Gallery_android_galleryItemBackground, 0);
            typedArray.recycle();
        }

        @Override
        public int getCount() {
            // One item per frame provider, so a gallery position equals the frame index that is
            // saved and later passed to drawFrame.
            return PhotoFrame.getFrameProviders().size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = new ImageView(mContext);
            // The check and the assignment both run on the UI thread, and the field is set before
            // the thread starts, so each adapter launches only one download.
            if (mSelectedImage == null) {
                // no_pic shows until the photo, downloaded off the UI thread, replaces it
                mSelectedImage = BitmapFactory.decodeResource(getResources(), R.drawable.no_pic);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap image;
                        synchronized (getImageProvider()) {
                            getImageProvider().initialize();
                            image = getImageProvider().downloadImage();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (image != null) {
                                    // A null download keeps no_pic, but notifyDataSetChanged still
                                    // runs, so the gallery is redrawn either way.
                                    mSelectedImage = image;
                                }
                                notifyDataSetChanged();
                            }
                        });
                    }
                }).start();
            }
            // Each item frames its own copy, so the shared mSelectedImage is never handed to
            // drawFrame or to a view. A bitmap whose config is unknown, where getConfig returns
            // null, is copied as RGB_565.
            Bitmap bm = (mSelectedImage.getConfig() == null) ?
                    mSelectedImage.copy(Bitmap.Config.RGB_565, false):
                    mSelectedImage.copy(mSelectedImage.getConfig(), false);

            imageView.setImageBitmap(PhotoFrame.drawFrame(mContext, position, bm));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Every item fills the whole screen, so the gallery shows one framed photo at a time.
            imageView.setLayoutParams(new Gallery.LayoutParams(dm.widthPixels,
                    dm.heightPixels));
            imageView.setBackgroundResource(mGalleryItemBackground);
            return imageView;
        }
    }

    static void savePhotoFramePref(Context context, int appWidgetId, int selected) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.putInt(PREF_PREFIX_KEY + appWidgetId, selected);
        // commit writes synchronously, so the value is stored before the activity finishes.
        prefs.commit();
    }

    static int loadPhotoFramePref(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns 0, the first frame, when nothing was saved for this id.
        return prefs.getInt(PREF_PREFIX_KEY + appWidgetId, 0);
    }
    
    /**
     * The adapter's download thread locks on the returned object, so that lock only keeps callers
     * apart if every call returns the same instance.
     */
    protected abstract ImageProvider getImageProvider();
    protected abstract String getActivityName();
}
