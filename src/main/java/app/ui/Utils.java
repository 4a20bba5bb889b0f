package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Repaint handler on the main looper: each delayed message runs the canvas's queued repaint.
 */
public class Utils extends Handler
{
    private GameCanvas canvas;

    public Utils(GameCanvas canvas, Looper looper) {
        super(looper);
        this.canvas = canvas;
    }

    public void delay(int ms) {
        sendEmptyMessageDelayed(0, ms);
    }

    @Override
    public void handleMessage(Message msg) {
        GameCanvas.access$000(canvas);
    }
}
