/*
 * Carries a numeric failure code alongside the message; getCode returns the constructor's value
 * unchanged.
 */
package com.tm.sdk.crash;

/** The SDK could not start; code -2 start failure, -3 ABI, -4 WAP, -5 API level. */
public class AgentException extends Exception {
    private final int code;

    public AgentException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
