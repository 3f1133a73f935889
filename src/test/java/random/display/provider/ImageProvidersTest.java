/*
 * Exercises the three photo providers against a PhotoServer over a temporary folder laid out as
 * user/album/photo.png, with HttpClientUtils pointed at it through SERVER_PROPERTY. Each photo is
 * an 8x6 PNG filled with one colour, so a download's top-left pixel shows which file came back.
 * Setup writes the files before starting the server, and teardown clears the property before
 * stopping it.
 */
package random.display.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import random.display.provider.flickr.FlickrPhotoStreamImageProvider;
import random.display.provider.picasa.PicasaAlbumImageProvider;
import random.display.provider.picasa.PicasaImageProvider;
import random.display.utils.HttpClientUtils;
import stubs.PhotoServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageProvidersTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private PhotoServer server;

	@Before
	public void startServer() throws IOException {
		photo("alice/a1/green-tree.png", Color.GREEN);
		photo("alice/a1/red-sunset.png", Color.RED);
		photo("bob/b1/blue-sunset.png", Color.BLUE);
		// An album folder with no photos. The album test uses it empty, and the no-match search
		// test later adds a photo to it.
		new File(folder.getRoot(), "carol/empty").mkdirs();
		server = new PhotoServer(folder.getRoot(), 0);
		System.setProperty(HttpClientUtils.SERVER_PROPERTY, server.getAddress());
	}

	@After
	public void stopServer() {
		System.clearProperty(HttpClientUtils.SERVER_PROPERTY);
		server.stop();
	}

	private File photo(String path, int color) throws IOException {
		File file = new File(folder.getRoot(), path);
		file.getParentFile().mkdirs();
		Bitmap bm = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		bm.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the colours read back exactly and assertEquals can compare them.
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static int color(Bitmap bm) {
		return bm.getPixel(0, 0);
	}

	/**
	 * Matches the exact text that AbstractImageProvider's default listener logs at error level.
	 */
	private static boolean networkErrorLogged(String keyword) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ImageProvider")) {
			if (item.type == Log.ERROR && item.msg.equals("listing failed for " + keyword)) {
				return true;
			}
		}
		return false;
	}

	/** bob's only photo is blue-sunset: six draws come from one listing, the seventh lists again. */
	private void assertSixDrawsPerListing(ImageProvider provider) throws IOException {
		// Draw 1 lists the album and finds only the blue file. Draws 2 to 6 ignore the cyan file
		// added next, which shows they reuse that listing. Deleting the blue file then forces draw
		// 7 to list again, and only cyan remains.
		assertEquals(Color.BLUE, color(provider.downloadImage()));
		photo("bob/b1/blue-sky.png", Color.CYAN);
		for (int i = 0; i < 5; i++) {
			assertEquals(Color.BLUE, color(provider.downloadImage()));
		}
		new File(folder.getRoot(), "bob/b1/blue-sunset.png").delete();
		assertEquals(Color.CYAN, color(provider.downloadImage()));
	}

	@Test
	public void flickrStreamsInOrderUserAfterUser() {
		FlickrPhotoStreamImageProvider provider = new FlickrPhotoStreamImageProvider(new String[] { "alice", "bob" });
		// Photos come user by user: the first user's green-tree, then red-sunset, then the second
		// user's blue-sunset, then back to the first. getCurrentKeyword names the user of the last
		// photo.
		assertEquals(Color.GREEN, color(provider.downloadImage()));
		assertEquals("flickr", provider.getCurrentSource());
		assertEquals("alice", provider.getCurrentKeyword());
		// The page URL is built from the user id and the photo id, as downloadFlickrImage does.
		assertEquals("http://www.flickr.com/photos/alice/" + provider.getCurrentImageId(), provider.getCurrentWeb());
		assertTrue(provider.getCurrentUrl().endsWith("/photos/alice/a1/green-tree.png"));
		assertEquals(Color.RED, color(provider.downloadImage()));
		assertEquals(Color.BLUE, color(provider.downloadImage()));
		assertEquals("bob", provider.getCurrentKeyword());
		assertEquals(Color.GREEN, color(provider.downloadImage()));
	}

	@Test
	public void flickrRandomModeDrawsSixTimesFromOneListing() throws IOException {
		FlickrPhotoStreamImageProvider provider = new FlickrPhotoStreamImageProvider(new String[] { "bob" });
		provider.setRandomMode(true);
		assertSixDrawsPerListing(provider);
	}

	@Test
	public void flickrUnknownUserReportsNetworkError() {
		// An unknown user makes downloadImage return null rather than throw, and the listener logs
		// that user id.
		assertNull(new FlickrPhotoStreamImageProvider(new String[] { "nobody" }).downloadImage());
		assertTrue(networkErrorLogged("nobody"));
	}

	private static PicasaAlbumImageProvider albums(String[] userId, String[] albumId) {
		PicasaAlbumImageProvider provider = new PicasaAlbumImageProvider();
		provider.setUserId(userId);
		provider.setAlbumId(albumId);
		return provider;
	}

	@Test
	public void picasaAlbumsInOrderAlbumAfterAlbum() {
		PicasaAlbumImageProvider provider = albums(new String[] { "alice", "bob" }, new String[] { "a1", "b1" });
		assertEquals(Color.GREEN, color(provider.downloadImage()));
		assertEquals("picasa", provider.getCurrentSource());
		assertTrue(provider.getCurrentUrl().endsWith("/photos/alice/a1/green-tree.png"));
		// This ties the two getters together: the text after '#' in the web URL is the photo id at
		// the end of the image id.
		assertTrue(provider.getCurrentImageId().endsWith("/user/alice/albumid/a1/photoid/" + provider.getCurrentWeb().split("#")[1]));
		assertEquals(Color.RED, color(provider.downloadImage()));
		assertEquals(Color.BLUE, color(provider.downloadImage()));
		assertEquals(Color.GREEN, color(provider.downloadImage()));
	}

	@Test
	public void picasaAlbumRandomModeDrawsSixTimesFromOneListing() throws IOException {
		PicasaAlbumImageProvider provider = albums(new String[] { "bob" }, new String[] { "b1" });
		provider.setRandomMode(true);
		assertSixDrawsPerListing(provider);
	}

	@Test
	public void picasaEmptyOrUnknownAlbumGivesNoPhoto() {
		assertNull(albums(new String[] { "carol" }, new String[] { "empty" }).downloadImage());
		// The album provider gives no keyword, so string concatenation writes the logged keyword
		// as null.
		assertTrue(networkErrorLogged("null"));
		assertNull(albums(new String[] { "carol" }, new String[] { "missing" }).downloadImage());
	}

	@Test
	public void picasaSearchReusesOneListingSixTimes() throws IOException {
		PicasaImageProvider provider = new PicasaImageProvider();
		provider.setKeywords(new String[] { "blue" });
		// A keyword search keeps the same six-draw rule without random mode, since "blue" matches
		// both blue files.
		assertSixDrawsPerListing(provider);
		assertEquals("blue", provider.getCurrentKeyword());
		assertEquals("picasa", provider.getCurrentSource());
		assertTrue(provider.getCurrentUrl().endsWith("/photos/bob/b1/blue-sky.png"));
	}

	@Test
	public void picasaSearchWithoutMatchQueriesAgain() throws IOException {
		PicasaImageProvider provider = new PicasaImageProvider();
		// With no keywords set, null is passed on. Neither null nor an empty array fetches
		// anything or sets a keyword.
		assertNull(provider.downloadImage());
		assertNull(provider.downloadImage(new String[0]));
		assertNull(provider.getCurrentKeyword());
		// A search with no match still records its keyword, and the empty result is not kept. Once
		// a matching photo exists, the next call finds it.
		assertNull(provider.downloadImage(new String[] { "yellow" }));
		assertEquals("yellow", provider.getCurrentKeyword());
		photo("carol/empty/yellow-sun.png", Color.YELLOW);
		assertEquals(Color.YELLOW, color(provider.downloadImage(new String[] { "yellow" })));
	}
}
