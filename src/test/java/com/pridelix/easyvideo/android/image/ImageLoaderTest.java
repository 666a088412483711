/*
 * Runs ImageLoader against a local HttpServer that serves one generated 400x400 PNG at /poster.png
 * and a 404 for any other path. One test checks that the download replaces the placeholder with a
 * BitmapDrawable sampled down to the loader's 100x100 size. The other checks that a missing image
 * keeps the default drawable and reports a status to the error listener. Each test gets a fresh
 * server on a free port, stopped afterwards.
 */
package com.pridelix.easyvideo.android.image;

import static com.pridelix.easyvideo.android.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.pridelix.easyvideo.android.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private HttpServer server;
	private String base;

	@Before
	public void startServer() throws Exception {
		// A blank 400x400 image is encoded to PNG once, and its bytes are reused for every
		// request.
		BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		final byte[] bytes = png.toByteArray();
		// Port 0 lets the system pick a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				boolean found = exchange.getRequestURI().getPath().equals("/poster.png");
				// A length of -1 tells HttpServer there is no body, which is used for the 404; a
				// found image declares its exact byte length.
				exchange.sendResponseHeaders(found ? 200 : 404, found ? bytes.length : -1);
				OutputStream out = exchange.getResponseBody();
				if (found) {
					out.write(bytes);
				}
				out.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** A poster URL is downloaded off the main thread and shown sampled down to the loader's size. */
	@Test
	public void loadsPosterIntoImageView() throws Exception {
		ImageLoader loader = new ResizingImageLoader(context, 100, 100);
		loader.setDefaultImage(R.drawable.movie_default_bg);
		loader.setDisplayConfig(DisplayConfig.create(context));
		ImageView view = new ImageView(context);
		loader.displayImage(base + "/poster.png", view);
		// The drawable set synchronously is the default or loading image; the wait compares
		// references, so any new drawable ends it.
		Drawable placeholder = view.getDrawable();
		waitFor(() -> view.getDrawable() != placeholder);
		Drawable drawable = view.getDrawable();
		assertTrue(drawable instanceof BitmapDrawable);
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		// A 400-wide source sampled for a 100-wide target comes out 100 wide, a factor of 4.
		assertEquals(100, bitmap.getWidth());
	}

	/** A failed download leaves the default image and tells the error listener. */
	@Test
	public void missingImageShowsDefaultAndReportsError() throws Exception {
		ImageLoader loader = new ResizingImageLoader(context, 100, 100);
		loader.setDefaultImage(R.drawable.movie_default_bg);
		// The loading image differs from the default, so the last assertion shows the default
		// image, not the loading one, is what remains.
		loader.setLoadingImage(R.drawable.home_pinned_default);
		loader.setDisplayConfig(DisplayConfig.create(context));
		final List<Integer> errors = new ArrayList<Integer>();
		loader.setOnImageErrorListener(new ImageWorker.OnImageErrorListener() {
			@Override
			public void onImageError(int status) {
				errors.add(status);
			}
		});
		ImageView view = new ImageView(context);
		loader.displayImage(base + "/missing.png", view);
		waitFor(() -> !errors.isEmpty());
		// The 404 reaches the listener exactly once, with status -1.
		assertEquals("[-1]", errors.toString());
		assertEquals(R.drawable.movie_default_bg, shadowOf(view.getDrawable()).getCreatedFromResId());
	}
}
