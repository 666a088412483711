/*
 * Looks up a source id by the index indexOf finds in IDS, then reads the name and icon at that
 * same index. An id not in IDS gets an empty name and the generic chosen-source icon, while
 * getSourceKey formats any id without checking whether it is supported.
 */
package com.pridelix.easyvideo.android.utils;

import com.pridelix.easyvideo.android.R;

/**
 * The video sources the player can play: id, key (matched against the server's cpMp4 list),
 * display name and icon. Sources not listed are dropped from the source lists.
 */
public class SourceUtils {

	/**
	 * IDS, NAMES and ICONS must stay the same length and in the same order, because one index from
	 * indexOf reads all three.
	 */
	private static final int[] IDS = {1, 3, 7, 10, 18, 19, 20, 21, 22};
	private static final String[] NAMES = {"奇艺", "优酷", "", "", "", "", "", "", ""};
	private static final int[] ICONS = {R.drawable.source_icon_1, R.drawable.source_icon_3, R.drawable.source_icon_7,
			R.drawable.source_icon_10, R.drawable.source_icon_18, R.drawable.source_icon_19, R.drawable.source_icon_20,
			R.drawable.source_icon_21, R.drawable.source_icon_22};

	private static int indexOf(int sourceId) {
		for (int i = 0; i < IDS.length; i++) {
			if (IDS[i] == sourceId) {
				return i;
			}
		}
		return -1;
	}

	public static boolean isSupportedSource(int sourceId) {
		return indexOf(sourceId) != -1;
	}

	/** Key such as "src07"; two digits keep one key from being part of another. */
	public static String getSourceKey(int sourceId) {
		// For example, 7 gives "src07" and 18 gives "src18"; an id above 99 gets three digits.
		return String.format("src%02d", sourceId);
	}

	public static String getSourceName(int sourceId) {
		int i = indexOf(sourceId);
		return i == -1 ? "" : NAMES[i];
	}

	public static int getSourceIconRes(int sourceId) {
		int i = indexOf(sourceId);
		return i == -1 ? R.drawable.source_icon_choosed : ICONS[i];
	}
}
