/*
 * Callbacks for key and touch input, drawing into a canvas, activation changes and a key repeat
 * delay.
 */
package app.ui;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

public interface CanvasHandler {

	void handleKeyDown(int key, KeyEvent event);
	
	void handleTouch(MotionEvent event);
	
	void handleKeyUp(int key, KeyEvent event);
	
	void drawInto(Canvas canvas);
	
	void setActive(boolean active);
	
	int getRepeatDelay();
}
