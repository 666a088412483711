/*
 * Saves one finished PlaybackRecord into a freshly reset PlaybackDatabase and checks that both
 * reader methods return it with finished still set to 1.
 */
package com.pridelix.easyvideo.db;

import static org.junit.Assert.assertEquals;

import com.pridelix.easyvideo.android.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the readers give back of a saved record. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackDatabaseReadTest {

	@Test
	public void readersRestoreTheFinishedState() throws Exception {
		AppTestSupport.freshPlaybackDatabase();
		PlaybackDatabase db = PlaybackDatabase.getOrCreateInstance(RuntimeEnvironment.getApplication());
		PlaybackRecord record = new PlaybackRecord();
		record.setAlbumId("17");
		record.setTvId("3");
		record.setSourceId("5");
		record.setRecordedDate(1000L);
		record.setFinished(1);
		db.savePlaybackRecord(record);

		// getRecordsByAlbumId keys its map as albumId_tvId_sourceId, so this record is found under
		// 17_3_5.
		assertEquals(1, db.getRecordsByAlbumId("17").get("17_3_5").getFinished());
		assertEquals(1, db.getLatestRecord("17").getFinished());
	}
}
