/*
 * BASE_URL is computed once, when the class loads; setting tm.sdk.host afterwards has no effect
 * unless BASE_URL is reassigned.
 */
package com.tm.sdk.utils;

/**
 * The SDK's server. The host comes from the system property tm.sdk.host, this machine's
 * backend by default.
 */
public final class ServerConstants {
    public static boolean DEBUG = false;
    /** No trailing slash. */
    public static String BASE_URL = "http://" + System.getProperty("tm.sdk.host", "127.0.0.1:18080");
}
