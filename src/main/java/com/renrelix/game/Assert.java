package com.renrelix.game;

/**
 * Debug switches of the map and the hero; all off.
 */
public class Assert {
    /** Logs suit problems of the hero. */
    public static boolean enabled = false;
    /** Freezes the map scroll. */
    public static boolean scrollLocked = false;
    /** Draws the collision code of each cell on the map. */
    public static boolean showTileMarkers = false;
}
