package com.renrelix.game;

/**
 * Debug switch of the actor loader; off.
 */
public class Debug {
    /** Reports actors whose animation was not loaded. */
    public static boolean enabled = false;
}
