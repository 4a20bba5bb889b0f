/*
 * A screen-space rectangle kept as shorts, which Layout.drawTextIn draws into without shifting by
 * the origin.
 */
package com.renrelix.game;

public class Region {
    public short left, top, width, height;
    
    public Region(int x, int y, int w, int h) {
        left = (short) x;
        top = (short) y;
        width = (short) w;
        height = (short) h;
    }
}
