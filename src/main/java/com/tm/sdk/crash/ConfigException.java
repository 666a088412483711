/*
 * Checked exception that carries only a message.
 */
package com.tm.sdk.crash;

/** The SDK's settings could not be loaded. */
public class ConfigException extends Exception {

    public ConfigException(String message) {
        super(message);
    }
}
