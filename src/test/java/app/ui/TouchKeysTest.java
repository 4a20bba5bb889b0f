package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import app.core.GameContext;
import app.core.PlatformBridge;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchKeysTest {
    /** Built as the game is, on the full-screen canvas, which also turns the controls on. */
    static class RecordingCanvas extends com.b.a.path.BaseCanvas {
        final List<Integer> pressed = new ArrayList<>();

        @Override
        protected void paint(Graphics g) {
        }

        @Override
        protected void keyPressed(int key) {
            pressed.add(key);
        }
    }

    private static void touch(RecordingCanvas c, int x, int y) {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            c.contentView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
    }

    /** An Activity, the platform and the control bitmaps, as first sets them up for the game. */
    static void setUpLayer() {
        GameContext.activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameContext.platform = new PlatformBridge() {
            public void onStart() {}
            public void onStop() {}
        };
        ScreenEvent.of(GameContext.platform);
        GameContext.padImage = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        GameContext.padLeftImage = GameContext.padRightImage = GameContext.padUpImage = GameContext.padDownImage = GameContext.padImage;
        GameContext.centerKeyImage = GameContext.centerKeyPressedImage = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        GameContext.keyImage = GameContext.keyPressedImage = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void touchesAndKeysReachTheCanvasAsJ2meCodes() {
        setUpLayer();
        RecordingCanvas c = new RecordingCanvas();
        c.contentView.layout(0, 0, 480, 320);
        // One frame lays the controls out: frame at x 120..360, d-pad at 0..120 x 145..265,
        // soft keys at the frame's lower corners, side keys in columns at x 0 and 420.
        c.drawInto(new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888)));

        touch(c, 10, 205);   // left part of the d-pad
        touch(c, 90, 300);   // left soft key
        touch(c, 430, 20);   // first key of the right column
        c.contentView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertFalse(c.contentView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        assertEquals(Arrays.asList((int) '4', -6, (int) '3', -1), c.pressed);
    }
}
