package com.renrelix.game;

/**
 * Debug log and checks. Off in a release: nothing is printed, and a failed check only logs, it
 * never throws.
 */
public class DebugLog {
    public static boolean enabled = false;
    /** Prints every key press and release when on. */
    public static boolean traceKeys = false;
    /** Number of actors in the active list, counted by activateActor and deactivateActor. */
    public static int activeCount = 0;

    public static final void log(String message) {
        if (enabled) {
            System.out.println(message);
        }
    }

    public static final void assertTrue(boolean condition, String message) {
        if (!condition) {
            log("ASSERT: " + message);
        }
    }

    public static final void countActivation() {
        activeCount++;
        log(" ++ _active_actors_count " + activeCount);
    }
}
