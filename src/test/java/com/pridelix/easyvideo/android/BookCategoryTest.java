/*
 * Robolectric tests of the subscription page against the backend server. Each test opens the page
 * with a JSON subscription, waits for the first load, then drags the pull-to-refresh grid to page
 * or taps an item. The counts and names come from the data the backend serves for each queryId.
 * queryId 9999 makes the load fail, and so does stopping the server.
 */
package com.pridelix.easyvideo.android;

import static com.pridelix.easyvideo.android.AppTestSupport.toast;
import static com.pridelix.easyvideo.android.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.pridelix.easyvideo.android.http.MovieInfo;
import com.pridelix.easyvideo.stub.BackendServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The page of one subscription (MyBookCategory): first load, paging by pull up and down, a tap. */
@RunWith(RobolectricTestRunner.class)
public class BookCategoryTest {

	/**
	 * Set by open; each test opens the page once.
	 */
	private MyBookCategory activity;
	private PullToRefreshGridView pull;
	private GridView grid;

	@Rule public final TestRule backend = AppTestSupport.backend(false);

	/** Opens the page as BookFragment does, with the subscription as JSON, and waits for its first load. */
	private void open(String subscription) throws Exception {
		Intent intent = new Intent().putExtra("MyBookSubscription", subscription);
		activity = Robolectric.buildActivity(MyBookCategory.class, intent).setup().get();
		pull = (PullToRefreshGridView) activity.findViewById(R.id.gridView);
		grid = pull.getRefreshableView();
		// The progress frame hides when the first load ends, whether it succeeded or failed.
		waitFor(() -> activity.findViewById(R.id.frame_progress).getVisibility() == View.GONE);
	}

	/** A finger drag over the grid by dy pixels, then waits for the page it asked for. */
	private void drag(float dy) throws Exception {
		// Starting from the centre keeps the gesture inside the grid.
		AppTestSupport.drag(pull, pull.getWidth() / 2f, pull.getHeight() / 2f, dy);
		// the "loading" label above or below the grid goes once the page is in
		waitFor(() -> pull.getChildAt(0).getVisibility() == View.GONE && pull.getChildAt(2).getVisibility() == View.GONE);
	}

	private String album(int position) {
		// The adapter holds MovieInfo items, indexed by position.
		return ((MovieInfo) grid.getAdapter().getItem(position)).getAlbumname();
	}

	@Test
	public void categorySubscriptionPagesUpAndDown() throws Exception {
		open("{\"id\":10002,\"name\":\"热播电影\",\"queryType\":2,\"queryId\":1001,\"channelId\":10002}");
		assertEquals("热播电影", ((TextView) activity.findViewById(R.id.channel_type)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.bt_search).getVisibility());
		// Four albums make up the first page for queryId 1001.
		assertEquals(4, grid.getAdapter().getCount());
		// pull up: the next page is appended
		drag(-300);
		// Paging appends: 4 + 1 = 5, so the second page holds one album, at index 4.
		assertEquals(5, grid.getAdapter().getCount());
		assertEquals("老街喜事", album(4));
		// pull down: the first page again, in place of the list
		drag(300);
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals("城市猎人", album(0));
	}

	@Test
	public void movieListSubscriptionOpensAnAlbum() throws Exception {
		open("{\"id\":10003,\"name\":\"动作片\",\"queryType\":3,\"queryId\":101,\"channelId\":10002}");
		assertEquals(2, grid.getAdapter().getCount());
		// nothing more to page
		drag(-300);
		assertEquals(2, grid.getAdapter().getCount());
		// Position 1 is the second album; a null view and id 0 are enough for the item listener.
		grid.performItemClick(null, 1, 0);
		// The intent the tap started carries the album as movieInfo.
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewMovieDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(album(1), ((MovieInfo) detail.getParcelableExtra("movieInfo")).getAlbumname());
	}

	@Test
	public void unknownSubscriptionShowsFailure() throws Exception {
		open("{\"id\":1,\"name\":\"x\",\"queryType\":2,\"queryId\":9999,\"channelId\":10002}");
		// The first load failed, so the failure toast shows.
		assertEquals("更新数据失败", toast());
		// A failed first load leaves the grid with no adapter.
		assertEquals(null, grid.getAdapter());
	}

	@Test
	public void pullDownAfterFailedFirstLoadShowsThePage() throws Exception {
		// With the server stopped, the page's first request fails.
		BackendServer.stop();
		open("{\"id\":10002,\"name\":\"热播电影\",\"queryType\":2,\"queryId\":1001,\"channelId\":10002}");
		assertEquals("更新数据失败", toast());
		BackendServer.start();
		// Pulling down repeats the first-page request, which the restarted server now answers.
		drag(300);
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals("城市猎人", album(0));
	}
}
