/*
 * Routes the SDK's messages to one java.util.logging logger named com.unity3d.mediation through
 * static methods, one per level. Only severe takes a Throwable. Under the default configuration,
 * fine and finer messages fall below the INFO level and are dropped.
 */
package com.unity3d.mediation.logger;

import java.util.logging.Level;

/**
 * The SDK's log, written through java.util.logging.
 */
public final class Logger {
    private static final java.util.logging.Logger LOGGER =
        java.util.logging.Logger.getLogger("com.unity3d.mediation");

    private Logger() {
    }

    public static void info(String message) {
        LOGGER.info(message);
    }

    public static void warning(String message) {
        LOGGER.warning(message);
    }

    public static void fine(String message) {
        LOGGER.fine(message);
    }

    public static void finer(String message) {
        LOGGER.finer(message);
    }

    public static void severe(String message, Throwable throwable) {
        LOGGER.log(Level.SEVERE, message, throwable);
    }
}
