package com.renrelix.game;

/**
 * The menu sprites: their animation sets (the game's pool) and the sheets they draw from.
 */
public class SpriteAssets {
    public static Animations[] sprites = GameData.animations;
    public static int[] sheet = GameData.commonResources;
    /**
     * Animation set of the item icons (action = icon id) and of the hero figures (actions 9, 10).
     */
    public static short selectorId = 9;
    public static short cursorId = 9;
}
