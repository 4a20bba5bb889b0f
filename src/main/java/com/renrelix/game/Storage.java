/*
 * Lazily creates one shared drawing helper. drawRotated maps a transform index through order,
 * trims the source rectangle to the image's bounds and resets the clip to the full screen before
 * drawing the region. transformIndex must be 0 to 7.
 */
package com.renrelix.game;

import app.ui.Graphics;
import app.ui.Image;

public class Storage {
    public static Storage instance = null;
    public static final int[] order = new int[]{0, 6, 3, 5, 2, 1, 7, 4};

    static {
        int[] angles = new int[]{0, 90, 180, 270, 8192, 16384, 8282, 8462};
    }

    private Storage() {
    }

    public final static Storage getInstance() {
        Storage current;
        if((current = instance) == null) {
            current = instance = new Storage();
        }

        return current;
    }

    public final void drawRotated(Graphics graphics, Image image, int srcX, int srcY, int width, int height, int x, int y, int anchor, int transformIndex) {
        int transform = order[transformIndex];
        // A negative start is moved to 0 without shrinking the width.
        if(srcX < 0) {
            srcX = 0;
        }

        if(srcY < 0) {
            srcY = 0;
        }

        if(srcX + width > image.getWidth()) {
            // With an image 100 wide, srcX 80 and width 40, width becomes 20.
            width -= srcX + width - image.getWidth();
        }

        if(srcY + height > image.getHeight()) {
            height -= srcY + height - image.getHeight();
        }

        graphics.setClip(0, 0, MapRenderer.screenWidth, MapRenderer.screenHeight);

        graphics.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
    }
}
