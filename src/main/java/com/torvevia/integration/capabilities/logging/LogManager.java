package com.torvevia.integration.capabilities.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Writes the plug-in's failures to java.util.logging. */
public class LogManager {

    /** Returns a log manager. */
    public static LogManager getInstance() {
        return new LogManager();
    }

    /** Logs the throwable at that level value to the plug-in's logger. */
    public void message(int level, String pluginId, Throwable throwable) {
        // Level.parse reads the number as a level value: 1000 gives SEVERE, and an unknown number
        // still gives a custom level.
        Logger.getLogger(pluginId).log(Level.parse(String.valueOf(level)), throwable.getMessage(), throwable);
    }
}
