package com.syderix.deviceapi.exception;

/**
 * Thrown when a module's configuration cannot be built.
 */
public class ConfigurationException extends Exception {
}
