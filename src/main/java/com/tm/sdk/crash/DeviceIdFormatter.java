/*
 * Normalises an IMSI to exactly fifteen characters: trimmed, right-padded with '0' so "12345"
 * becomes "123450000000000", and longer input cut.
 */
package com.tm.sdk.crash;

public final class DeviceIdFormatter {

    /** The IMSI as a 15-digit id: padded with '0', or all zeros when unknown. */
    public static String format(String imsi) {
        StringBuilder id = new StringBuilder(imsi == null ? "" : imsi.trim());
        while (id.length() < 15) {
            id.append('0');
        }
        return id.substring(0, 15);
    }
}
