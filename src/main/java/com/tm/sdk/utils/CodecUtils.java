/*
 * Gzips a byte array in memory and returns the complete compressed stream.
 */
package com.tm.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public final class CodecUtils {

    /** Gzips the bytes, e.g. a crash log before upload. */
    public static byte[] encode(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(data);
        // Closing writes the gzip trailer; reading the buffer before close would return a
        // truncated stream.
        gzip.close();
        return out.toByteArray();
    }
}
