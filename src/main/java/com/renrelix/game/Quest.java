package com.renrelix.game;

/**
 * The quest list of one quest giver: SpriteInfo ids of the quests offered. A script opens giver n
 * (1-based) with GameCanvas.questIndex = n.
 */
public class Quest {
    public static Quest[] all = {new Quest(new int[]{0})};
    public int[] entries;
    public int entryCount;

    public Quest(int[] entries) {
        this.entries = entries;
        this.entryCount = entries.length;
    }
}
