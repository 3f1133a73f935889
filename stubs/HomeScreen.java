/*
 * Stand-in for the home screen that hosts the widgets, run under Robolectric. For each of the three
 * widgets it does what a home screen does: binds a widget id, opens the widget's frame chooser,
 * clicks a frame, sends the UPDATE_ACTION broadcast as the widget's alarm would, and copies the
 * picture that the widget then shows to target/widgets/<widget>.png. The photos come from
 * PhotoServer on stubs/photos, or on the folder that -Dphotos=<folder> names.
 * Run it with: mvn -q test -Dtest=HomeScreen
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import random.display.base.R;
import random.display.utils.HttpClientUtils;
import random.display.widget.AbstractPhotoFrame;
import random.display.widget.FlickrPhotoFrame;
import random.display.widget.FlickrPhotoFrameChooser;
import random.display.widget.PicasaAlbumPhotoFrame;
import random.display.widget.PicasaAlbumPhotoFrameChooser;
import random.display.widget.PicasaPhotoFrame;
import random.display.widget.PicasaPhotoFrameChooser;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreen {
	@Test
	public void showWidgets() throws Exception {
		PhotoServer server = new PhotoServer(new File(System.getProperty("photos", "stubs/photos")), 0);
		System.setProperty(HttpClientUtils.SERVER_PROPERTY, server.getAddress());
		try {
			show(FlickrPhotoFrame.class, FlickrPhotoFrameChooser.class, 0);
			show(PicasaAlbumPhotoFrame.class, PicasaAlbumPhotoFrameChooser.class, 1);
			show(PicasaPhotoFrame.class, PicasaPhotoFrameChooser.class, 2);
		} finally {
			System.clearProperty(HttpClientUtils.SERVER_PROPERTY);
			server.stop();
		}
	}

	private static void show(Class<? extends AbstractPhotoFrame> widget, Class<? extends Activity> chooser, int frame) throws Exception {
		int widgetId = placeWidget(widget);
		Uri shown = awaitPhoto(widgetId, null);
		chooseFrame(chooser, widgetId, frame);
		shown = awaitPhoto(widgetId, shown);
		Context context = RuntimeEnvironment.getApplication();
		context.sendBroadcast(new Intent(AbstractPhotoFrame.UPDATE_ACTION, null, context, widget));
		shadowOf(Looper.getMainLooper()).idle();
		File picture = new File("target/widgets/" + widget.getSimpleName() + ".png");
		picture.getParentFile().mkdirs();
		Files.copy(new File(awaitPhoto(widgetId, shown).getPath()).toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
		System.out.println(picture.getAbsolutePath());
	}

	/** Binds a new widget id to the widget, which draws its first photo. */
	public static int placeWidget(Class<? extends AbstractPhotoFrame> widget) {
		AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
		return shadowOf(manager).createWidget(widget, R.layout.photoframewidget);
	}

	/**
	 * Opens the chooser for the widget id, waits for its photo and clicks the frame at the given
	 * position.
	 */
	public static Activity chooseFrame(Class<? extends Activity> chooser, int widgetId, int frame) throws InterruptedException {
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(chooser, intent).create();
		Gallery gallery = controller.get().findViewById(R.id.gallery1);
		// the user clicks once the downloaded photo shows in the frames
		final boolean[] shown = { false };
		gallery.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				shown[0] = true;
			}
		});
		Activity activity = controller.start().postCreate(null).resume().visible().get();
		for (int i = 0; i < 1000 && !shown[0]; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		gallery.performItemClick(gallery.getAdapter().getView(frame, null, gallery), frame, frame);
		return activity;
	}

	/**
	 * Waits until the widget shows a picture other than previous, with its click set, and returns
	 * the picture file's Uri.
	 */
	public static Uri awaitPhoto(int widgetId, Uri previous) throws InterruptedException {
		AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 1000; i++) {
			ImageView photo = shadowOf(manager).getViewFor(widgetId).findViewById(R.id.photo);
			Uri uri = ReflectionHelpers.getField(photo, "mUri");
			if (uri != null && !uri.equals(previous) && photo.hasOnClickListeners()) {
				return uri;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("widget " + widgetId + " shows no new picture");
	}
}
