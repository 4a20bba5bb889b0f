/*
 * A SurfaceView that turns surface creation and destruction into setActive(true) and
 * setActive(false) on its CanvasHandler and forwards touches and every key but BACK to it. The
 * attached field records whether the surface currently exists.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import app.core.GameContext;

/**
 * The game view: passes surface life, touches and keys to its canvas. BACK is left to the
 * Activity, which asks before exiting.
 */
public class ScreenManager extends SurfaceView implements SurfaceHolder.Callback
{
    public boolean attached = false;
    private CanvasHandler handler;

    public ScreenManager(CanvasHandler handler) {
        super(GameContext.activity);
        this.handler = handler;
        getHolder().addCallback(this);
        // The view must be focusable to receive key events in onKeyDown and onKeyUp.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        attached = true;
        handler.setActive(true);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        attached = false;
        handler.setActive(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        handler.handleTouch(event);
        // Returning true consumes every touch, so the view also receives the rest of a gesture
        // after the first touch-down.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning false leaves BACK unhandled, so the key passes on to the Activity.
            return false;
        }
        handler.handleKeyDown(keyCode, event);
        // Every other key is consumed here once the handler has seen it.
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        handler.handleKeyUp(keyCode, event);
        return true;
    }
}
