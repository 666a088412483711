/*
 * Small file helpers: a recursive delete that counts the bytes freed, a writer for the cached
 * playlist, and a copy from a stream to a file.
 */
package com.pridelix.easyvideo.android.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/** Deletes path and everything under it; returns the bytes freed. */
	public static long deleteRecursive(String path) {
		return delete(new File(path));
	}

	private static long delete(File file) {
		File[] children = file.listFiles();
		// listFiles is null for a plain file, or for an unreadable or missing path, which is then
		// deleted alone. Its length counts only if the delete succeeds, and a missing path counts
		// 0.
		if (children == null) {
			long length = file.length();
			return file.delete() ? length : 0;
		}
		long size = 0;
		for (File child : children) {
			size += delete(child);
		}
		// Directories add no bytes of their own: a folder holding files of 10 and 20 bytes returns
		// 30.
		file.delete();
		return size;
	}

	/** Writes the playlist to cacheDir/temp.m3u8, the file the player is then given. */
	public static boolean saveM3u8(Context context, String content) {
		if (TextUtils.isEmpty(content)) {
			return false;
		}
		try {
			// Any earlier temp.m3u8 is overwritten.
			OutputStream out = new FileOutputStream(new File(context.getCacheDir(), "temp.m3u8"));
			out.write(content.getBytes("UTF-8"));
			out.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Copies the stream into the file; returns the bytes written, or -1 on an IO error. */
	public static int writeStreamToFile(InputStream in, File file) {
		int total = 0;
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
					total += len;
				}
			} finally {
				// Both streams are closed after the copy, even when it fails, so the caller must
				// not reuse in.
				out.close();
				in.close();
			}
		} catch (IOException e) {
			return -1;
		}
		return total;
	}
}
