/*
 * Runs the three widgets and their choosers end to end under Robolectric through HomeScreen's
 * helpers, with every HTTP request going to a PhotoServer over stubs/photos. The tests cover
 * refresh on UPDATE_ACTION, the tap that opens the chooser, the repeating alarm, the chooser's
 * save-and-finish flow, and downloads running off the main thread. Pictures are read back from the
 * Uri that the widget's ImageView shows.
 */
package random.display.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.Gallery;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import random.display.base.R;
import random.display.utils.HttpClientUtils;
import stubs.HomeScreen;
import stubs.PhotoServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoFrameWidgetsTest {
    /**
     * Centre colour of a widget picture when no photo could be fetched, as after serve switches to
     * an empty folder.
     */
    private static final int NO_PIC_GREY = 0xff808080;
    @Rule
    public TemporaryFolder emptyFolder = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    private PhotoServer server;

    @Before
    public void startServer() throws IOException {
        serve(new File("stubs/photos"));
    }

    @After
    public void stopServer() {
        System.clearProperty(HttpClientUtils.SERVER_PROPERTY);
        server.stop();
    }

    /**
     * Stops any running server before starting the next one and repoints SERVER_PROPERTY, so a
     * test can change the photo folder halfway. stopServer then stops whichever server is current.
     */
    private void serve(File photos) throws IOException {
        if (server != null) {
            server.stop();
        }
        server = new PhotoServer(photos, 0);
        System.setProperty(HttpClientUtils.SERVER_PROPERTY, server.getAddress());
    }

    /** Checks the picture's size, the frame's colour at its corner and the colour at its centre. */
    private static void assertShows(Uri uri, int width, int height, int frameColor, int centre) {
        Bitmap bm = BitmapFactory.decodeFile(uri.getPath());
        assertEquals(width, bm.getWidth());
        assertEquals(height, bm.getHeight());
        // (1, 1) lies in the frame's border, and the centre lies in the photo area.
        assertEquals(frameColor, bm.getPixel(1, 1));
        assertEquals(centre, bm.getPixel(width / 2, height / 2));
    }

    @Test
    public void updateActionRefreshesEveryWidgetInItsSavedFrame() throws Exception {
        int first = HomeScreen.placeWidget(PicasaAlbumPhotoFrame.class);
        int second = HomeScreen.placeWidget(PicasaAlbumPhotoFrame.class);
        Uri firstShown = HomeScreen.awaitPhoto(first, null);
        Uri secondShown = HomeScreen.awaitPhoto(second, null);
        Bitmap bm = BitmapFactory.decodeFile(firstShown.getPath());
        assertEquals(297, bm.getWidth());
        // 297 is frame 0's width in PhotoFrameTest, so a new widget starts in frame 0. Its centre
        // (148, 183) shows a real photo, not grey.
        assertNotEquals(NO_PIC_GREY, bm.getPixel(148, 183));

        // Frame 2 is saved for the second widget only, and the server switches to an empty folder,
        // so the next refresh has no photo to show.
        AbstractPhotoFrameChooser.savePhotoFramePref(context, second, 2);
        serve(emptyFolder.getRoot());
        context.sendBroadcast(new Intent(AbstractPhotoFrame.UPDATE_ACTION, null, context, PicasaAlbumPhotoFrame.class));
        shadowOf(Looper.getMainLooper()).idle();
        // One broadcast to the class refreshed both ids, each in the frame saved for it, and each
        // with the grey centre.
        assertShows(HomeScreen.awaitPhoto(first, firstShown), 297, 366, 0xff1f3a93, NO_PIC_GREY);
        assertShows(HomeScreen.awaitPhoto(second, secondShown), 350, 448, 0xff8b5a2b, NO_PIC_GREY);
    }

    @Test
    public void tapOnThePhotoLaunchesTheChooser() throws Exception {
        int widgetId = HomeScreen.placeWidget(FlickrPhotoFrame.class);
        HomeScreen.awaitPhoto(widgetId, null);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Clicks the photo view in the view Robolectric built for that widget id.
        shadowOf(manager).getViewFor(widgetId).findViewById(R.id.photo).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Equality with a component built from the context holds because the app's package matches
        // the package half of FlickrPhotoFrame.ACTIVITY_NAME.
        assertEquals(new ComponentName(context, FlickrPhotoFrameChooser.class), started.getComponent());
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void alarmBroadcastsUpdateEveryWaitTimeoutUntilDisabled() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Each call uses a fresh instance; the alarm lives in AlarmManager, so onDisabled on
        // another instance still cancels it.
        new PicasaPhotoFrame().onEnabled(context);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(30 * 60 * 1000, alarm.getIntervalMs());
        // The alarm's PendingIntent carries an explicit UPDATE_ACTION intent for the widget class,
        // the same broadcast the update test sends by hand.
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AbstractPhotoFrame.UPDATE_ACTION, intent.getAction());
        assertEquals(PicasaPhotoFrame.class.getName(), intent.getComponent().getClassName());
        new PicasaPhotoFrame().onDisabled(context);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void chooserSavesTheClickedFrameDrawsTheWidgetAndFinishes() throws Exception {
        int widgetId = HomeScreen.placeWidget(PicasaPhotoFrame.class);
        Uri shown = HomeScreen.awaitPhoto(widgetId, null);
        // Position 1 is the white-border frame; the gallery offers three frames, indices 0 to 2.
        Activity chooser = HomeScreen.chooseFrame(PicasaPhotoFrameChooser.class, widgetId, 1);
        assertEquals(context.getText(R.string.selected_photo_frame_instruction), ShadowToast.getTextOfLatestToast());
        assertEquals(3, ((Gallery) chooser.findViewById(R.id.gallery1)).getAdapter().getCount());
        assertEquals(1, AbstractPhotoFrameChooser.loadPhotoFramePref(context, widgetId));
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals(widgetId, shadowOf(chooser).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(chooser.isFinishing());
        // The widget redraws on its own after the chooser finishes. An 84-pixel width with a white
        // corner is the white-border frame, and awaitPhoto needs a Uri other than the first
        // picture's.
        Bitmap bm = BitmapFactory.decodeFile(HomeScreen.awaitPhoto(widgetId, shown).getPath());
        assertEquals(84, bm.getWidth());
        assertEquals(Color.WHITE, bm.getPixel(1, 1));
    }

    @Test
    public void widgetAndChooserDownloadOffTheMainThread() throws Exception {
        // every request asks the proxy selector on the thread that makes it
        final List<Thread> requesters = Collections.synchronizedList(new ArrayList<Thread>());
        // Kept so it can be restored in finally, leaving later tests with the JVM's usual proxy
        // choice.
        ProxySelector system = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                requesters.add(Thread.currentThread());
                // NO_PROXY keeps the connection direct to the photo server.
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            int widgetId = HomeScreen.placeWidget(PicasaPhotoFrame.class);
            HomeScreen.awaitPhoto(widgetId, null);
            HomeScreen.chooseFrame(PicasaPhotoFrameChooser.class, widgetId, 0);
        } finally {
            ProxySelector.setDefault(system);
        }
        assertFalse(requesters.isEmpty());
        // Robolectric runs the test on the main thread, so no request may come from it. The first
        // assertion rules out passing with no requests at all.
        assertFalse(requesters.contains(Thread.currentThread()));
    }
}
