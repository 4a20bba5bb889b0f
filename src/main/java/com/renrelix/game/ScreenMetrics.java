package com.renrelix.game;

import app.ui.TextFont;

/**
 * Fonts and text metrics of the 240x320 layout, and the trigonometry tables of Utils. Angles run
 * 256 units per full turn; table values are in 1/4096 units.
 */
public class ScreenMetrics {
    public static TextFont defaultFont = TextFont.create(0, 0, 8);
    public static TextFont secondFont = TextFont.create(0, 1, 8);
    public static TextFont thirdFont = TextFont.create(0, 0, 16);
    /** Height of a text line and width of one CJK glyph of the default font. */
    public static short lineHeight = 16;
    public static int charWidth = 16;
    public static int cellWidth = 16;
    public static int scale = 16;
    /** Text colors by style color index; index 0 is white and is not looked up. */
    public static int[] colors = {0xFFFFFF, 0xFFFF00, 0x00FF00, 0xFF6600};
    /** Anchors by index: top left, top centre, top right. */
    public static int[] textAnchors = {20, 17, 24};
    /** Soft key labels: left, right. */
    public static String[] softKeys = {"确定", "返回"};
    public static int softKeyHeight = 20;
    /** tan of angles 0 to 32 (an eighth of a turn). */
    public static int[] thresholds = new int[33];
    /** cos and sin of angles 0 to 64 (a quarter turn). */
    public static int[] cosTable = new int[65];
    public static int[] sinTable = new int[65];

    static {
        for (int i = 0; i <= 64; i++) {
            double angle = i * Math.PI / 128;
            if (i <= 32) {
                thresholds[i] = (int) Math.round(4096 * Math.tan(angle));
            }
            cosTable[i] = (int) Math.round(4096 * Math.cos(angle));
            sinTable[i] = (int) Math.round(4096 * Math.sin(angle));
        }
    }
}
