/*
 * Fills the image cache directory with two files, one of them in a subfolder, and runs
 * CacheSizeTask. It then checks that the handler gets what 0 with the freed size as text, and that
 * both the files and the subfolder are gone.
 */
package com.pridelix.easyvideo.android.task;

import static com.pridelix.easyvideo.android.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.robolectric.RuntimeEnvironment;

import com.pridelix.easyvideo.android.cache.CacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CacheClearTaskTest {

	private static void write(File file, int bytes) throws Exception {
		// Creates the parent folders so that nested paths such as sub/b can be written.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[bytes]);
		out.close();
	}

	/** Clearing the image cache deletes it and reports the bytes freed. */
	@Test
	public void clearsCacheAndReportsSize() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File dir = CacheUtils.getCacheDir(context);
		write(new File(dir, "a"), 1024 * 1024);
		write(new File(dir, "sub/b"), 512 * 1024);
		final String[] result = new String[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				result[0] = msg.what + " " + msg.obj;
			}
		};
		new CacheSizeTask(context, handler).execute(new Void[0]);
		waitFor(() -> result[0] != null);
		// 1 MiB plus 512 KiB is 1572864 bytes, and 1572864 / 1048576 = 1.5, shown as 1.50MB after
		// the what code 0.
		assertEquals("0 1.50MB", result[0]);
		// Checks that the subfolder itself is deleted, not only its file.
		assertFalse(new File(dir, "a").exists() || new File(dir, "sub").exists());
	}
}
