/*
 * Keeps a 240 by 320 pixel view over the level. moveTo sets a centre point, and follow turns it
 * into a top-left corner clamped to the level (and, while locked, to the limits region). follow
 * then either eases curX and curY toward that corner or snaps to it, and writes the result into
 * viewRect. While a background image is loaded and flag 2 or 4 is set, follow also shifts the
 * background's scroll offset by how far the view moved. All state is static and shared, and follow
 * reads MapRenderer.level, so a level must be loaded before it is called.
 */
package com.renrelix.game;

public class Camera {
    /**
     * The target is the centre of the view; 120 and 160 are half of 240 and 320, so these defaults
     * place the view at the level's top-left corner.
     */
    public static int targetX = 120;
    public static int targetY = 160;   
    public static Actor focus;
   
    public static int curX, curY;

    public static short[] viewRect = new short[4];
       
   
    public static boolean locked;
    /**
     * While locked, the view is kept inside the box from (limits[0], limits[1]) to (limits[2],
     * limits[3]) as well as inside the level.
     */
    public static short[] limits = new short[4];

    /**
     * Script requests read every frame: ground monsters take state pendingEvent while eventPending
     * is set, and the hero takes state playerState while hasPlayerState is set.
     */
    public static boolean eventPending, hasPlayerState;
    public static int pendingEvent, playerState;

    public final static void moveTo(int x, int y) {
        targetX = x;
        targetY = y;
    }

    public final static void follow(boolean smooth) {
        // Converts the centre point into the view's top-left corner.
        int viewX = targetX - 120;
        int viewY = targetY - 160;
        final int previousX = curX;
       
        if(locked) {
            if(viewX < limits[0]) {
                viewX = limits[0];
            }

            // With limits[2] = 600, viewX is capped at 359, so the view's last column, 598, stays
            // inside the region.
            if(viewX >= limits[2] - 240) {
                viewX = limits[2] - 240 - 1;
            }

            if(viewY < limits[1]) {
                viewY = limits[1];
            }

            if(viewY >= limits[3] - 320) {
                viewY = limits[3] - 320 - 1;
            }
           
            // The level bounds are applied after the limits, so a region reaching past the level
            // cannot move the view off the map.
            if(viewX < 0) {
                viewX = 0;
            }

            if(viewX >= MapRenderer.level.width - 240 - 0) {
                viewX = MapRenderer.level.width - 240 - 0 - 1;
                              
            }

            if(viewY < 0) {
                viewY = 0;
            }

            if(viewY >= MapRenderer.level.height - 320 - 0) {
                viewY = MapRenderer.level.height - 320 - 0 - 1;
            }
        } else {
            if(viewX < 0) {
                viewX = 0;
            }

            if(viewX >= MapRenderer.level.width - 240) {
                viewX = MapRenderer.level.width - 240 - 1;
            }

            if(viewY < 0) {
                viewY = 0;
            }

            if(viewY >= MapRenderer.level.height - 320) {
                viewY = MapRenderer.level.height - 320 - 1;
            }
        }

        if(smooth) {
            int dx = viewX - curX;
            int dy = viewY - curY;
            // limit the step along the dominant axis to 30 pixels, keeping the direction
            if(Math.abs(dx) > Math.abs(dy)) {
                // With dx = 100 and dy = 40: dy becomes 10240 / 100 = 102 (a 1/256 ratio), dx
                // becomes 30, and dy becomes 30 * 102 >> 8 = 11.
                if(Math.abs(dx) > 30) {
                    dy = (dy << 8) / dx;
                    dx = dx > 0?30:-30;
                    dy = dx * dy >> 8;
                }
            } else if(Math.abs(dx) <= Math.abs(dy) && Math.abs(dy) > 30) {
                dx = (dx << 8) / dy;
                dy = dy > 0?30:-30;
                dx = dy * dx >> 8;
            }

            // X moves half the remaining distance, and gaps of 5 px or less are taken in one step
            // so the camera settles exactly. Y moves half too, and a last pixel whole.
            if(Math.abs(dx) > 5) {
                // Continuing that example, curX gains 15 and curY gains 5 this frame.
                curX += dx / 2;
            } else {
                curX += dx;
            }

            curY += Math.abs(dy) > 1 ? dy / 2 : dy;
        } else {
            // Snapping also moves the target to the centre of the clamped view, so a target that
            // lay past an edge is pulled back inside.
            curX = viewX;
            curY = viewY;
            targetX = viewX + 120;
            targetY = viewY + 160;
        }

        viewRect[0] = (short)curX;
        viewRect[1] = (short)curY;
        viewRect[2] = (short)(curX + 240);
        viewRect[3] = (short)(curY + 320);
        if(MapRenderer.loadedImage != null && (GameCanvas.hasFlag((byte)2) || GameCanvas.hasFlag((byte)4))) {
            // A move of 1 pixel shifts the background by the full amount and larger moves by half;
            // the modulo keeps the offset within one image width.
            MapRenderer.scrollShift += Math.abs(previousX - curX) < 2?previousX - curX:(previousX - curX) / 2;
            MapRenderer.scrollShift %= MapRenderer.loadedImage.getWidth();
        }

       
    }
}
