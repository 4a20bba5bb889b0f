package com.renrelix.game;

public class Region2 {
    public short left, top, right, bottom;
    
    public Region2(int x, int y, int w, int h) {
        left = (short) x;
        top = (short) y;
        right = (short) w;
        bottom = (short) h;
    }
}
