package com.renrelix.game;

import app.ui.Graphics;

/**
 * An AnimatedSprite with a position: the feet for actors, the centre for menu icons. draw takes
 * the position as screen coordinates, drawWithOverrides as world coordinates. Neither advances
 * the animation.
 */
public class Sprite extends AnimatedSprite {
    public int x;
    public int y;

    public Sprite(Animations data) {
        super(data);
    }

    public Sprite(Animations data, int x, int y) {
        super(data);
        setPosition(x, y);
    }

    public Sprite(Animations data, int x, int y, int action) {
        this(data, x, y);
        playAction(action);
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void draw(Graphics g) {
        drawFrameWithOverrides(g, actionId, step, x, y, mirror == -1, null);
    }

    /**
     * suit null draws the default suit.
     */
    public final void drawWithOverrides(Graphics g, short[] suit) {
        drawFrameWithOverrides(g, actionId, step, x - Camera.curX, y - Camera.curY, mirror == -1, suit);
    }

    public final void dispose() {
        reset();
        data = null;
    }
}
