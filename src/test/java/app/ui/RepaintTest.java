package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * serviceRepaints waits for the paint that repaint asked for, so that the game's loop polls its
 * input once per update; with no paint coming it gives up after a while.
 */
@RunWith(RobolectricTestRunner.class)
public class RepaintTest {
    static class CountingCanvas extends com.b.a.path.BaseCanvas {
        volatile int paints;

        @Override
        protected void paint(Graphics g) {
            paints++;
        }
    }

    @Test
    public void serviceRepaintsWaitsForThePaint() throws Exception {
        TouchKeysTest.setUpLayer();
        CountingCanvas c = new CountingCanvas();
        c.contentView.layout(0, 0, 480, 320);
        Canvas screen = new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888));

        // the game thread asks for a paint and waits; the paint comes 100 ms later
        long[] returned = new long[1];
        Thread game = new Thread(() -> {
            c.repaint();
            c.serviceRepaints();
            returned[0] = System.currentTimeMillis();
        });
        game.start();
        Thread.sleep(100);
        assertTrue(game.isAlive());
        c.drawInto(screen);
        long painted = System.currentTimeMillis();
        game.join(1000);
        assertEquals(1, c.paints);
        // it returns on the paint, not at the 250 ms limit
        assertTrue("returned " + (returned[0] - painted) + " ms after the paint", returned[0] - painted < 100);

        // no paint comes: it returns after about 250 ms
        long t = System.currentTimeMillis();
        c.repaint();
        c.serviceRepaints();
        long alone = System.currentTimeMillis() - t;
        assertTrue("waited " + alone, alone >= 240 && alone < 2000);
    }
}
