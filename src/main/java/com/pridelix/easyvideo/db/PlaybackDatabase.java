/*
 * Persists video playback progress and search keywords in a local SQLite database through one
 * shared helper instance. Each playback record is split into two parts. A header row in
 * new_playback_recorder is identified by its alubmId, sourceId and tvId. Alongside it,
 * recorder_content holds one key-value row per field under the header's id. savePlaybackRecord
 * writes both parts, and the three readers join them back into PlaybackRecord objects by parsing
 * each stored string. Search history is a separate table of keywords with millisecond dates. Every
 * data method goes through getDatabase, which reopens the connection after closeDatabase has
 * closed it.
 */
package com.pridelix.easyvideo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class PlaybackDatabase extends SQLiteOpenHelper {

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases; onUpgrade has
	 * branches for old versions 1 and 2.
	 */
	private static final int DB_VERSION = 3;
	private static final String DB_NAME = "db";

	/**
	 * Read or written nowhere here except onUpgrade, which drops it when upgrading from version 2.
	 */
	private static final String TABLE_SEASON_RECORD = "playback_recorder";
	private static final String TABLE_RECORDER = "new_playback_recorder";
	private static final String TABLE_RECORDER_CONTENT = "recorder_content";
	private static final String TABLE_HISTORY = "search_history";
	/**
	 * Shared connection; null only after closeDatabase until getDatabase reopens it.
	 */
	private SQLiteDatabase database = null;
	private static PlaybackDatabase instance;

	/**
	 * Opening the writable database here makes onCreate or onUpgrade run at construction time
	 * rather than on the first query.
	 */
	private PlaybackDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		if (database == null) {
			database = getWritableDatabase();
		}
	}

	/**
	 * Returns null until getOrCreateInstance has run once.
	 */
	public synchronized static PlaybackDatabase getInstance() {
		return instance;
	}

	public synchronized static PlaybackDatabase getOrCreateInstance(
			Context context) {
		// Only the first Context passed here builds the helper; later calls return the existing
		// instance and ignore their argument.
		if (instance == null) {
			instance = new PlaybackDatabase(context);
		}
		return instance;
	}

	/**
	 * Reopens after closeDatabase has nulled the field, so data methods still work after a close.
	 */
	private SQLiteDatabase getDatabase() {
		if (database == null) {
			database = getWritableDatabase();
		}
		return database;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		String createHistorySql = "create table if not exists "
				+ TABLE_HISTORY
				+ "(id integer primary key autoincrement,"
				+ "date long not null,keyword varchar(50) not null);";
		database.execSQL(createHistorySql);

		// One header row per (alubmId, sourceId, tvId) triple; its autoincrement id links the
		// content rows.
		String createRecorder = "create table if not exists "
				+ TABLE_RECORDER
				+ "(id integer primary key autoincrement,"
				+ "alubmId varchar(50) not null,"
				+ "sourceId varchar(10) not null,"
				+ "tvId varchar(100) not null);";
		database.execSQL(createRecorder);

		// No primary key: rows are (id, key, value), and the readers rely on key and value being
		// columns 1 and 2 in this order.
		String createRecordContent = "create table if not exists "
				+ TABLE_RECORDER_CONTENT + "(" + "id integer not null," + "key varchar(50) not null, "
				+ "value varchar(50) not null" + ")";
		database.execSQL(createRecordContent);


	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Runs for every upgrade whatever oldVersion is; "if not exists" makes the repeated
		// creates below no-ops when the table is already there.
		String sql = "create table if not exists "
				+ TABLE_RECORDER
				+ "(id integer primary key autoincrement,"
				+ "alubmId varchar(50) not null,"
				+ "sourceId varchar(10) not null,"
				+ "tvId varchar(100) not null);";
		database.execSQL(sql);

		if (oldVersion == 1) {
			String sql2 = "create table if not exists "
					+ TABLE_RECORDER
					+ "(id integer primary key autoincrement,"
					+ "alubmId varchar(50) not null,"
					+ "sourceId varchar(10) not null,"
					+ "tvId varchar(100) not null);";
			database.execSQL(sql2);
			
			
			String sql3 = "create table if not exists "
					+ TABLE_RECORDER_CONTENT + "(" + "id integer not null," + "key varchar(50) not null, "
					+ "value varchar(50) not null" + ")";
			database.execSQL(sql3);
			
		} else if (oldVersion == 2) {
			// When upgrading from version 2, this table is dropped without copying its rows into
			// the new tables.
			String dropSeasonRecord = "DROP TABLE IF EXISTS "+TABLE_SEASON_RECORD;
			database.execSQL(dropSeasonRecord);
			String sql2 = "create table if not exists "
					+ TABLE_RECORDER
					+ "(id integer primary key autoincrement,"
					+ "alubmId varchar(50) not null,"
					+ "sourceId varchar(10) not null,"
					+ "tvId varchar(100) not null);";
			database.execSQL(sql2);
			
			String sql3 = "create table if not exists "
					+ TABLE_RECORDER_CONTENT + "(" + "id integer not null," + "key varchar(50) not null, "
					+ "value varchar(50) not null" + ")";
			database.execSQL(sql3);

		}

	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	public void savePlaybackRecord(PlaybackRecord record) {
		SQLiteDatabase db = getDatabase();
		// Looks for an existing header with the same triple; column 0 is id because a null
		// projection returns the table's columns in declaration order.
		Cursor cursor = db
				.query(TABLE_RECORDER,
						null,
						"alubmId=? and tvId= ? and sourceId =? ",
						new String[] { record.getAlbumId(), record.getTvId(),
								record.getSourceId() }, null, null, null);

		// Only keys that already have a content row change here; a key with no row, for example
		// iconUrl saved as null the first time, stays missing because updateRecorderContent never
		// inserts.
		if (cursor.getCount() > 0) {

			cursor.moveToFirst();
			String resultId = cursor.getString(0);
			updateRecorderContent(resultId, "position",
					String.valueOf(record.getPosition()));
			updateRecorderContent(resultId, "recoderdDate",
					String.valueOf(record.getRecordedDate()));
			updateRecorderContent(resultId, "iconUrl", record.getIconUrl());
			updateRecorderContent(resultId, "alubmName", record.getAlbumName());
			updateRecorderContent(resultId, "showType",
					String.valueOf(record.getShowType()));
			updateRecorderContent(resultId, "tvName", record.getTvName());
			updateRecorderContent(resultId, "episode",
					String.valueOf(record.getEpisode()));
			updateRecorderContent(resultId, "isFinished",
					String.valueOf(record.getFinished()));

		} else {
			ContentValues values = new ContentValues();
			values.put("alubmId", record.getAlbumId());
			values.put("tvId", record.getTvId());
			values.put("sourceId", record.getSourceId());

			// insert returns -1 on failure, so content rows are written only for a real new header
			// id.
			long resultId = db.insert(TABLE_RECORDER, null, values);
			if (resultId > 0) {
				String insertId = String.valueOf(resultId);

				insertRecorderContent(insertId, "position",
						String.valueOf(record.getPosition()));
				insertRecorderContent(insertId, "recoderdDate",
						String.valueOf(record.getRecordedDate()));
				insertRecorderContent(insertId, "iconUrl", record.getIconUrl());
				insertRecorderContent(insertId, "alubmName",
						record.getAlbumName());
				insertRecorderContent(insertId, "showType",
						String.valueOf(record.getShowType()));
				insertRecorderContent(insertId, "tvName", record.getTvName());
				insertRecorderContent(insertId, "episode",
						String.valueOf(record.getEpisode()));
				insertRecorderContent(insertId, "isFinished",
						String.valueOf(record.getFinished()));
			}
		}

		cursor.close();
	}

	public void insertRecorderContent(String recordId, String key, String value) {
		SQLiteDatabase db = getDatabase();

		// Null values are skipped, so that field gets no content row and readers leave it at its
		// Java default.
		if (value != null) {
			ContentValues values = new ContentValues();
			values.put("id", recordId);
			values.put("key", key);
			values.put("value", value);
			db.insert(TABLE_RECORDER_CONTENT, null, values);
		}
	}

	public void updateRecorderContent(String recordId, String key, String value) {
		SQLiteDatabase db = getDatabase();

		if (value != null) {
			ContentValues values = new ContentValues();
			values.put("value", value);
			// Changes every row with this id and key, or none when that key was never inserted.
			db.update(TABLE_RECORDER_CONTENT, values, "id = ? and key =? ",
					new String[] { recordId, key });
		}
	}

	public void deleteRecordsByAlbum(String albumId) {
		SQLiteDatabase db = getDatabase();

		Cursor cursor = db.query(TABLE_RECORDER, new String[] { "id" },
				"alubmId=?", new String[] { albumId }, null, null, null);
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()) {
			String recordId = cursor.getString(0);
			int ret = db.delete(TABLE_RECORDER_CONTENT, "id=?", new String[] { recordId });
			// The header is deleted only when at least one content row for it was deleted, so a
			// header without content rows stays in the table.
			if (ret > 0) {
				db.delete(TABLE_RECORDER,  "id=?", new String[] { recordId });
			}
			cursor.moveToNext();
		}
		// close cursor
		cursor.close();
	}

	public HashMap<String, PlaybackRecord> getRecordsByAlbumId(String albumId) {
		SQLiteDatabase db = getDatabase();

		// The inner join with group by gives one row per header that has at least one content row;
		// headers without content are not returned.
		Cursor cursor = db
				.rawQuery(
						" select recorder_content.id,sourceId,tvId from recorder_content,new_playback_recorder where "
								+ "alubmId=? and new_playback_recorder.id = recorder_content.id  group by recorder_content.id",
						new String[] { albumId });

		HashMap<String, PlaybackRecord> result = new HashMap<String, PlaybackRecord>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			
			PlaybackRecord record = new PlaybackRecord();

			String recordId = cursor.getString(0);

			record.setAlbumId(albumId);
			record.setSourceId(cursor.getString(1));
			record.setTvId(cursor.getString(2));

			// Loads every key-value row of this header; unknown keys are ignored, and a
			// non-numeric value for a numeric key makes parseInt or parseLong throw to the caller.
			Cursor cursor2 = db.query(TABLE_RECORDER_CONTENT, null, "id=?",
					new String[] { recordId }, null, null, null);
			cursor2.moveToFirst();
			while (!cursor2.isAfterLast()) {
				String key = cursor2.getString(1);
				String value = cursor2.getString(2);
				if (key.equals("position")) {
					record.setPosition(Integer.parseInt(value));
				} else if (key.equals("recoderdDate")) {
					record.setRecordedDate(Long.parseLong(value));

				} else if (key.equals("iconUrl")) {
					record.setIconUrl(value);
				} else if (key.equals("alubmName")) {
					record.setAlbumName(value);
				} else if (key.equals("showType")) {
					record.setShowType(Integer.parseInt(value));
				} else if (key.equals("tvName")) {
					record.setTvName(value);
				} else if (key.equals("episode")) {
					record.setEpisode(Integer.parseInt(value));
				} else if (key.equals("isFinished")) {
					record.setFinished(Integer.parseInt(value));
				}
				cursor2.moveToNext();
			}
			cursor2.close();

			// Joins the three ids with underscores, e.g. album "a1", tv "t7", source "s2" give the
			// key "a1_t7_s2".
			String key = albumId + "_" + record.getTvId() + "_"
					+ record.getSourceId();
			result.put(key, record);

			cursor.moveToNext();
		}
		// close cursor
		cursor.close();

		return result;
	}

	public PlaybackRecord getLatestRecord(String albumId) {
		SQLiteDatabase db = getDatabase();
		// Joins only the recoderdDate rows of this album's headers and orders them by stored value
		// descending; the first row is taken as the latest record.
		Cursor cursor = db
				.rawQuery(
						" select recorder_content.id,new_playback_recorder.sourceId,new_playback_recorder.tvId from recorder_content,new_playback_recorder where "
								+ "alubmId=? and new_playback_recorder.id = recorder_content.id and key='recoderdDate' order by value desc ",
						new String[] { albumId });

		int idIndex = cursor.getColumnIndex("id");
		int sourceIdIndex = cursor.getColumnIndex("sourceId");
		int tvIdIndex = cursor.getColumnIndex("tvId");
		
		PlaybackRecord record = new PlaybackRecord();
		// Returns null when no header of this album has a recoderdDate content row.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();

			Cursor cursor2 = db.query(TABLE_RECORDER_CONTENT, null, "id=?",
					new String[] { cursor.getString(idIndex) }, null, null,
					null);
			record.setAlbumId(albumId);
			record.setSourceId(cursor.getString(sourceIdIndex));
			record.setTvId(cursor.getString(tvIdIndex));

			
			cursor2.moveToFirst();
			while (!cursor2.isAfterLast()) {
				String key = cursor2.getString(1);
				String value = cursor2.getString(2);
				if (key.equals("position")) {
					record.setPosition(Integer.parseInt(value));
				} else if (key.equals("recoderdDate")) {
					record.setRecordedDate(Long.parseLong(value));
				} else if (key.equals("iconUrl")) {
					record.setIconUrl(value);
				} else if (key.equals("alubmName")) {
					record.setAlbumName(value);
				} else if (key.equals("showType")) {
					record.setShowType(Integer.parseInt(value));
				} else if (key.equals("tvName")) {
					record.setTvName(value);
				} else if (key.equals("episode")) {
					record.setEpisode(Integer.parseInt(value));
				} else if (key.equals("isFinished")) {
					record.setFinished(Integer.parseInt(value));
				}
				cursor2.moveToNext();
			}
			cursor2.close();
			cursor.close();
			return record;
		} else {
			// no record for this album
			cursor.close();
			return null;
		}
	}

	public ArrayList<PlaybackRecord> getRecentRecords() {
		ArrayList<PlaybackRecord> result = null;
		Cursor cursor = null;
		Cursor cursor2 = null;
		SQLiteDatabase db = getDatabase();
		try {
			// SQLite takes the bare columns from the row holding max(value), so each album
			// contributes the header with its greatest recoderdDate. The list is then ordered
			// newest album first.
			cursor = db
					.rawQuery(
							"select recorder_content.id,new_playback_recorder.sourceId,new_playback_recorder.tvId,alubmId,max(value) from recorder_content,new_playback_recorder where "
									+ " new_playback_recorder.id = recorder_content.id and key='recoderdDate' group by alubmId order by value desc  ",
							null);
			result = new ArrayList<PlaybackRecord>();

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				PlaybackRecord record = new PlaybackRecord();

				record.setSourceId(cursor.getString(1));
				record.setTvId(cursor.getString(2));
				record.setAlbumId(cursor.getString(3));
				cursor2 = db.query(TABLE_RECORDER_CONTENT, null, "id=?",
						new String[] { cursor.getString(0) }, null, null, null);
				cursor2.moveToFirst();
				while (!cursor2.isAfterLast()) {
					String key = cursor2.getString(1);
					String value = cursor2.getString(2);
					if (key.equals("position")) {
						record.setPosition(Integer.parseInt(value));
					} else if (key.equals("recoderdDate")) {
						record.setRecordedDate(Long.parseLong(value));
					} else if (key.equals("iconUrl")) {
						record.setIconUrl(value);
					} else if (key.equals("alubmName")) {
						record.setAlbumName(value);
					} else if (key.equals("showType")) {
						record.setShowType(Integer.parseInt(value));
					} else if (key.equals("tvName")) {
						record.setTvName(value);
					} else if (key.equals("episode")) {
						record.setEpisode(Integer.parseInt(value));
					} else if (key.equals("isFinished")) {
						record.setFinished(Integer.parseInt(value));
					}
					cursor2.moveToNext();
				}
				result.add(record);
				cursor2.close();

				cursor.moveToNext();
			}			
			return result;

		} catch (Exception e) {
			// A failure after the list exists returns the records collected so far; a failure in
			// the first query returns null.
			e.printStackTrace();
		} finally {

			if (cursor != null) {
				cursor.close();
			}

			if (cursor2 != null) {
				cursor2.close();
			}			

		}

		return result;
	}

	/**
	 * Stores a search keyword, refreshing its date if it is already saved.
	 */
	public void saveSearchHistory(String keyword) {
		SQLiteDatabase db = getDatabase();
		// Whether a row for the keyword exists decides between refreshing its date and inserting,
		// so keywords saved only through here are stored once.
		Cursor cursor = db.query(TABLE_HISTORY, null, "keyword=?",
				new String[] { keyword }, null, null, "date");
		if (cursor.getCount() > 0) {
			ContentValues values = new ContentValues();
			values.put("keyword", keyword);
			values.put("date", System.currentTimeMillis());
			db.update(TABLE_HISTORY, values, "keyword=?",
					new String[] { keyword });
		} else {
			ContentValues values = new ContentValues();
			values.put("keyword", keyword);
			values.put("date", System.currentTimeMillis());
			db.insert(TABLE_HISTORY, null, values);
		}
		cursor.close();
	}

	/**
	 * Removes a keyword from the search history.
	 */
	public void removeSearchHistory(String keyword) {
		SQLiteDatabase db = getDatabase();
		Cursor cursor = db.query(TABLE_HISTORY, null, "keyword=?",
				new String[] { keyword }, null, null, "date");
		if (cursor.getCount() > 0) {
			ContentValues values = new ContentValues();
			values.put("keyword", keyword);
			values.put("date", System.currentTimeMillis());
			// Deletes every row holding this keyword.
			db.delete(TABLE_HISTORY, "keyword=?",
					new String[] { keyword });
		}
		cursor.close();
	}

	/**
	 * Returns the search keywords, newest first.
	 */
	public ArrayList<String> getSearchHistory() {
		SQLiteDatabase db = getDatabase();

		Cursor cursor = db.query(TABLE_HISTORY, null, null, null, null, null,
				"date desc");
		ArrayList<String> result = new ArrayList<String>();
		int keywordIndex = cursor.getColumnIndex("keyword");
		cursor.moveToFirst();
		// count is already 1 when the loop starts and the loop stops once it reaches 50, so at
		// most 49 keywords are returned.
		int count = 0;
		count++;
		while (!cursor.isAfterLast() && count != 50) {
			String keyword = cursor.getString(keywordIndex);
			result.add(keyword);
			cursor.moveToNext();
			count++;
		}
		// close cursor
		cursor.close();

		return result;
	}

	public void clearSearchHistory() {
		SQLiteDatabase db = getDatabase();
		// Removes all search history rows; playback tables are untouched.
		db.delete(TABLE_HISTORY, null, null);
	}

	/**
	 * The next call through getDatabase opens a new connection.
	 */
	public void closeDatabase() {
		if (database != null) {
			database.close();
			database = null;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// Closes the shared connection if the garbage collector finalizes this helper.
		closeDatabase();
		super.finalize();
	}
}
