package com.renrelix.game;

public class SpriteCatalog {
    /**
     * Number of sheet ids; map.bin holds count + 1 sheet offsets.
     */
    public static int count = 8;
}
