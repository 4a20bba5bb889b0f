/*
 * Draws into a 40x40 bitmap through Graphics, then reads pixels back to check J2ME anchors,
 * drawRegion transforms, that setClip replaces the clip, that colour alpha is dropped, and that
 * the canvas save depth ends where it began.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GraphicsTest {
    private static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF, WHITE = 0xFFFFFFFF;

    @Test
    public void drawsWithJ2meAnchorsTransformsAndClip() {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int depth = canvas.getSaveCount();
        Graphics g = new Graphics(canvas);
        Image redBlue = Image.createRGBImage(new int[] {RED, BLUE}, 2, 1, false);

        // BOTTOM|RIGHT: the image ends just before (20, 20).
        g.drawImage(Image.createImage(4, 4), 20, 20, 40);
        // Anchor 40 is BOTTOM (32) | RIGHT (8), so the 4x4 white image covers 16..19 on both axes
        // and (20, 20) stays transparent.
        assertEquals(WHITE, bitmap.getPixel(16, 16));
        assertEquals(WHITE, bitmap.getPixel(19, 19));
        assertEquals(0, bitmap.getPixel(20, 20));

        // ROT90 turns [red, blue] clockwise into a column, red on top; MIRROR swaps it.
        g.drawRegion(redBlue, 0, 0, 2, 1, 5, 0, 0, 20);
        // Transform 5 is TRANS_ROT90 and anchor 20 is TOP | LEFT, so the 2x1 row becomes a 1x2
        // column at (0, 0).
        assertEquals(RED, bitmap.getPixel(0, 0));
        assertEquals(BLUE, bitmap.getPixel(0, 1));
        assertEquals(0, bitmap.getPixel(1, 0));
        // Transform 2 is TRANS_MIRROR: the row stays 2x1 at (5, 0) with its colours swapped.
        g.drawRegion(redBlue, 0, 0, 2, 1, 2, 5, 0, 20);
        assertEquals(BLUE, bitmap.getPixel(5, 0));
        assertEquals(RED, bitmap.getPixel(6, 0));

        // setClip replaces the clip: the second one is not cut by the first.
        g.setClip(0, 30, 5, 5);
        g.setClip(30, 30, 5, 5);
        // The alpha byte 0x12 is dropped, so the fill lands opaque and getColor returns only the
        // RGB part.
        g.setColor(0x1200FF00);
        g.fillRect(0, 0, 40, 40);
        assertEquals(0xFF00FF00, bitmap.getPixel(32, 32));
        assertEquals(0, bitmap.getPixel(2, 32));
        assertEquals(0x00FF00, g.getColor());
        assertEquals(depth, canvas.getSaveCount());
    }
}
