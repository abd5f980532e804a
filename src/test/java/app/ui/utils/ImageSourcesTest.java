/*
 * Tests ImageSources against a local HttpServer that serves a 4×3 PNG at /logo.png and nothing
 * else. setImage shows a ColorDrawable until the download finishes and then a BitmapDrawable,
 * while a failed URL keeps the colour. A resource URL built by toResourceUrl parses back into a
 * resource id with no url.
 */
package app.ui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImageSourcesTest {

	private HttpServer server;
	private String baseUrl;

	@Before
	public void startServer() throws Exception {
		final ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
		// Port 0 lets the system choose a free port; baseUrl is built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Only this path has a handler, so the server answers /none.png with a 404, which gives
		// the failure case.
		server.createContext("/logo.png", exchange -> {
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		server.start();
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * Polls up to 100 times with 20 ms sleeps, about 2 seconds, idling the main looper each time
	 * so a posted bitmap can be set. On timeout it returns quietly and the caller's assertion
	 * reports the failure.
	 */
	private static void waitFor(ImageView view, Class<?> drawableClass) throws InterruptedException {
		for (int i = 0; i < 100 && !drawableClass.isInstance(view.getDrawable()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void webImageShowsPlaceholderUntilLoadedAndKeepsItOnFailure() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImageView loaded = new ImageView(activity);
		ImageView missing = new ImageView(activity);

		ImageSources.setImage(activity, loaded, new ImageSources.ImageSource(baseUrl + "/logo.png"));
		ImageSources.setImage(activity, missing, new ImageSources.ImageSource(baseUrl + "/none.png"));
		// Checked right after setImage, before any idling, so it sees the placeholder.
		assertTrue(loaded.getDrawable() instanceof ColorDrawable);

		waitFor(loaded, BitmapDrawable.class);
		assertEquals(4, ((BitmapDrawable) loaded.getDrawable()).getBitmap().getWidth());
		// By the time the good image has loaded, the failed one still shows its placeholder.
		assertTrue(missing.getDrawable() instanceof ColorDrawable);
	}

	@Test
	public void drawableUrlComesBackAsTheDrawable() {
		// ProfilePageBuilder opens a placeholder banner through its URL form
		ImageSources.ImageSource source = new ImageSources.ImageSource(ImageSources.toResourceUrl(android.R.drawable.ic_delete));
		assertEquals(android.R.drawable.ic_delete, source.resId);
		assertEquals(null, source.url);
	}
}
