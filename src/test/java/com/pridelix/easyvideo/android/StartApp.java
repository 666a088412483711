/*
 * Runs the app screen by screen against BackendServer and writes a PNG of each screen. It starts
 * from the launcher intent and, for each activity, builds it, runs its looper and background work
 * until it starts another activity, and saves its window. The next intent it started becomes the
 * next screen. Two screens need a hand: a first-use splash gets its guide finished by a tap on
 * start, and the menu activity gets its side menu opened and saved as an extra image. The walk
 * ends when a screen starts nothing or after six screens.
 */
package com.pridelix.easyvideo.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pridelix.easyvideo.stub.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: launches the launcher activity against the backend replacement,
 * follows each activity the app starts as the system would, and saves a PNG of each screen
 * under target/screens/. Not a test (surefire runs it only when named).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The backend must be listening before the splash is built, because the screens load from
		// it as they start.
		BackendServer.start();
		// native graphics looks up its JNI classes (the NIO buffers among them) on first use:
		// do it here on the main thread, before the image loader's threads decode posters
		Bitmap probe = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		probe.compress(Bitmap.CompressFormat.PNG, 100, png);
		android.graphics.BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size());
		// The buffer holds 256 bytes, which is exactly the 8 x 8 pixels at 4 bytes each for
		// ARGB_8888.
		probe.copyPixelsToBuffer(java.nio.ByteBuffer.allocate(256));
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setComponent(new ComponentName("com.pridelix.easyvideo.android", SplashActivity.class.getName()));
		// At most six screens are visited. A screen that starts no activity leaves next null,
		// which ends the loop.
		for (int screen = 0; intent != null && screen < 6; screen++) {
			// Each activity class is loaded from the component name of the intent that started it,
			// so the same intent and its extras reach the built activity.
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			Intent next = null;
			// Up to 40 rounds of 250 ms of looper time give each screen at most 10 s of virtual
			// time and about 2 s of real time before it counts as waiting for the user.
			for (int i = 0; i < 40 && next == null; i++) {
				// let timers, background tasks and their deliveries run
				shadowOf(Looper.getMainLooper()).idleFor(250, TimeUnit.MILLISECONDS);
				// The real sleep lets threads outside the main looper finish their network and
				// decoding work, so their results can be posted before the next idle.
				SystemClock.sleep(50);
				next = shadowOf(activity).getNextStartedActivity();
			}
			save(activity, screen + "-" + cls.getSimpleName());
			System.out.println("screen " + screen + ": " + cls.getName());
			ViewPager guide = (ViewPager) activity.findViewById(R.id.viewpager);
			// The instanceof check comes before guide is dereferenced, so activities without a
			// viewpager never reach getVisibility.
			if (next == null && activity instanceof SplashActivity && guide.getVisibility() == View.VISIBLE) {
				// first use: the guide waits for the user, who goes to its last page and taps start
				guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
				shadowOf(Looper.getMainLooper()).idle();
				guide.findViewById(R.id.start).performClick();
				next = shadowOf(activity).getNextStartedActivity();
			}
			if (activity instanceof MenuActivity) {
				// the side menu, opened as its menu button does
				((MenuActivity) activity).toggle();
				shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
				save(activity, screen + "-" + cls.getSimpleName() + "-menu");
			}
			// A null next ends the walk.
			intent = next;
		}
	}

	private static void save(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// A decor view that was never laid out has width and height 0, so a 480 x 800 bitmap is
		// used instead of an empty one.
		int w = root.getWidth() > 0 ? root.getWidth() : 480;
		int h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		// mkdirs is called every time; it does nothing when the folder is already there.
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
