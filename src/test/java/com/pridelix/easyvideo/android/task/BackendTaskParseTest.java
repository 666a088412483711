/*
 * Runs the app's AsyncTasks against the test BackendServer and checks that each answer arrives as
 * a Message with the expected what code and a parsed model in obj. The handler copies each message
 * with Message.obtain, because the looper recycles the original after handleMessage returns.
 * awaitMessage polls until the first copy arrives. Each test reads only the first message; the
 * splash task posts none and is checked through a stored preference instead.
 */
package com.pridelix.easyvideo.android.task;

import static com.pridelix.easyvideo.android.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pridelix.easyvideo.android.http.CarrierCheck;
import com.pridelix.easyvideo.android.http.CategoryNormals;
import com.pridelix.easyvideo.android.http.MainInfo;
import com.pridelix.easyvideo.android.AppTestSupport;
import com.pridelix.easyvideo.android.utils.PrefsUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The app's own tasks against the backend stand-in: its answers parse into their models. */
@RunWith(RobolectricTestRunner.class)
public class BackendTaskParseTest {
	private final List<Message> messages = new ArrayList<Message>();
	private Context context;
	private Handler handler;

	@Rule public final TestRule backend = AppTestSupport.backend(false);

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Copies the message because the original is recycled once this method returns.
				messages.add(Message.obtain(msg));
			}
		};
	}

	private Message awaitMessage() throws Exception {
		waitFor(() -> !messages.isEmpty());
		return messages.get(0);
	}

	@Test
	public void mainInfoTaskParsesChannelsAndSlides() throws Exception {
		new MainInfoTask(context, handler).execute(new Void[0]);
		Message msg = awaitMessage();
		assertEquals(0, msg.what);
		MainInfo info = (MainInfo) msg.obj;
		// The served home data parses to five channels, four ranked albums in the first channel,
		// and three slides.
		assertEquals(5, info.getChannelInfo().size());
		assertEquals("电影", info.getChannelInfo().get(0).getChannelName());
		assertEquals(4, info.getChannelInfo().get(0).getRankAlbums().size());
		assertEquals(3, info.getSlideInfo().size());
	}

	@Test
	public void categoryTaskParsesTheNextPage() throws Exception {
		// start 6 asks from currentSize 4: the second page of five albums
		new CategoryTask(context, handler, 1001, 6).execute(new Void[0]);
		Message msg = awaitMessage();
		// The category answer arrives with what 1 and holds only album 200005 for that page.
		assertEquals(1, msg.what);
		CategoryNormals category = (CategoryNormals) msg.obj;
		assertEquals(1001, category.getId());
		assertEquals(1, category.getAlbumList().size());
		assertEquals(200005L, category.getAlbumList().get(0).getAlbumid());
	}

	@Test
	public void carrierCheckTaskParsesStatusAndConfig() throws Exception {
		new CarrierCheckTask(context, handler).execute(new Void[0]);
		Message msg = awaitMessage();
		// The carrier check answers with what 11, and its nested config is parsed too instead of
		// being left null.
		assertEquals(11, msg.what);
		CarrierCheck check = (CarrierCheck) msg.obj;
		assertEquals(0, check.getStatus());
		assertEquals("0431_01", check.getAttributionCode());
		assertNotNull(check.getConfig());
		assertEquals(0, check.getConfig().getTmSdkUsed());
		assertEquals(1, check.getConfig().getUse_sdk());
	}

	@Test
	public void tasksStartedWithABareExecuteRun() throws Exception {
		// a bare execute() hands doInBackground an Object[], not a Void[]
		new ValidateLoginTask(context, handler, "13800000000", "000000").execute();
		// ValidateLoginTask answers with what 0 for the code the server accepts.
		assertEquals(0, awaitMessage().what);
		new SplashImageTask(context).execute();
		// SplashImageTask posts no message; its result shows up as SplashVersion stored as 2, read
		// with -1 as the default when the key is absent.
		waitFor(() -> PrefsUtils.getInt("SplashVersion", context, -1) == 2);
	}
}
