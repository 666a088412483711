/*
 * Holds one playback record in memory. PlaybackDatabase stores the three ids in a header row and
 * the other fields as text under keys such as "position", "recoderdDate" and "isFinished". When
 * reading, it parses them back with Integer.parseInt or Long.parseLong. Fields a reader never sets
 * keep Java defaults: null for strings, zero for numbers.
 */
package com.pridelix.easyvideo.db;

public class PlaybackRecord {

	/**
	 * With tvId and sourceId, this picks the header row; savePlaybackRecord reuses an existing
	 * header when all three match.
	 */
	private String albumId;
	private String tvId;
	private String albumName;
	private String tvName;
	/**
	 * Saved as its decimal string; getLatestRecord and getRecentRecords use it to choose the
	 * newest record.
	 */
	private long recordedDate;
	private int position;
	private int finished;
	private String iconUrl;
	private String sourceId;
	private int episode;
	private int showType;

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	public void setRecordedDate(long recordedDate) {
		this.recordedDate = recordedDate;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	public String getAlbumId() {
		return albumId;
	}

	public void setEpisode(int episode) {
		this.episode = episode;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public int getEpisode() {
		return episode;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public long getRecordedDate() {
		return recordedDate;
	}

	/**
	 * Stored under the content key "isFinished"; PlaybackDatabase's readers restore it.
	 */
	public void setFinished(int isfinished) {
		this.finished = isfinished;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public int getPosition() {
		return position;
	}

	public void setTvId(String tvId) {
		this.tvId = tvId;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setTvName(String tvName) {
		this.tvName = tvName;
	}

	public String getAlbumName() {
		return albumName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getTvId() {
		return tvId;
	}

	public String getTvName() {
		return tvName;
	}

	public int getFinished() {
		return finished;
	}

}
