/*
 * Abstract game screen that draws a subclass's paint output into a scaled, letterboxed area of a
 * surface and overlays touch controls in the margins. Touches are hit-tested against a direction
 * pad, two side keys, a centre key and a column of numbered buttons, then fed through pressKey,
 * which turns held controls into timed repeats and calls the keyPressed, keyReleased and
 * onKeyRepeatHook hooks. Hardware keys are mapped by mapKeyCode and skip the repeat logic. repaint
 * counts a pending paint and asks the Utils helper for a delayed callback. drawFrame runs paint,
 * lays out and draws the controls, plays the touch feedback frames and clears the count that
 * serviceRepaints waits on.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import app.core.GameContext;

public abstract class GameCanvas extends BasePanel implements
		CanvasHandler {
	
	/**
	 * Control layout shared by every GameCanvas and recomputed by drawFrame on each painted frame;
	 * handlePointer hit-tests against these values, so touches before the first frame see the
	 * initial values.
	 */
	static int cursorWidth;
	static int cursorHeight;
	static int leftKeyX_;
	static int rightKeyX_;
	static int centerX_;
	static int centerY_;
	static int keyWidth_;
	static int keyHeight_;
	/**
	 * Top-left of the game area within the view, nonzero only when scaled, and the translation
	 * that paint runs under.
	 */
	static int offsetX = 0;
	static int offsetY = 0;
	static int menuWidth = 120;
	static int menuHeight = 120;
	/**
	 * menuX is not changed in this class, so the pad sits at the view's left edge.
	 */
	static int menuX = 0;
	static int menuBarHeight = 0;
	static int menuY = 0;
	static int leftKeyY;
	static int rightKeyY;
	// per button: x, y, label, key code, side (-1 left, 1 right), enabled
	static int keyButtons[] = {
			0, 0, '1', '1', -1, 1,
			0, 0, '7', '7', -1, 1, 
			0, 0, '*', '*', -1, 1,
			0, 0, '3', '3', 1, 1,
			0, 0, '9', '9', 1, 1,
			0, 0, '#', '#', 1, 1,
			0, 0, '0', '0', 1, 1};

	/**
	 * pressTimer is zeroed by each pointer event and set to 10 by a pad press. pressedKey picks
	 * what drawControls shows as pressed (128, 256, 512, 1024 pad up, down, left, right; 2048 and
	 * 4096 left and right key; 8192 centre; otherwise a button's key code), while pressedKeyCode
	 * is the code sent to pressKey and releaseKey.
	 */
	static int pressTimer = 0;
	static int pressedKey = 0;
	static int pressedKeyCode = 0;

	static boolean keyPending = false;
	/**
	 * touchZone is 0 after a release, 1 while the touch is on the pad and 2 once it landed on any
	 * key; a touch outside all controls leaves it unchanged.
	 */
	static int touchAction = 0;
	static int touchZone = 0;

	/**
	 * Thresholds for computeAngle: entry k is the dy/dx ratio times 1000 at which the angle
	 * reaches 5 * k degrees.
	 */
	public static final int angleSteps[] = { 0, 87, 176, 267, 363, 466,
			577, 700, 839, 1000, 1191, 1428, 1732, 2144, 2747, 3732, 5671,
			11430 };

	public static final int easeSteps[] = { 0, 87, 173, 258, 342, 422, 500,
			573, 642, 707, 766, 819, 866, 906, 939, 965, 984, 996, 1000 };



	/**
	 * Feedback frames still to show: set to the length of GameContext.tileFrames on a touch hit
	 * and decremented by every drawFrame call; pendingKeyX and pendingKeyY are the touch point
	 * they centre on.
	 */
	int pendingKeyBitmap = 0;
	int pendingKeyX = 0;

	int pendingKeyY = 0;

	private Utils uiHandler = null;

	boolean repaintRequested = false;
	/**
	 * pendingPaints counts repaint calls not yet drawn and is read and written only under
	 * paintLock; drawFrame resets it to 0, which is what serviceRepaints waits for.
	 */
	int pendingPaints = 0;
	Object paintLock = new Object();
	
	/**
	 * visible follows setActive and gates drawing. hidden starts false, so showNotify runs only
	 * after a hide, and repeated hides call hideNotify once. needsPaint is set by repaint and
	 * cleared when drawFrame starts a paint.
	 */
	protected boolean visible = true;
	protected boolean hidden = false;
	protected boolean needsPaint = true;
	Bitmap backBuffer = null;
	
	/**
	 * State for pressKey: the held key, when it was pressed or last repeated, and how many calls
	 * it has received since.
	 */
	int currentKey = 0;
	long keyDownTime = 0;
	int repeatCount = 0;


	/**
	 * Looper.prepare gives the constructing thread a looper when it has none; the Utils helper is
	 * built on the main looper. The content view becomes a ScreenManager wrapping this canvas,
	 * with header and content hidden.
	 */
	public GameCanvas() {
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		Looper mainLooper = Looper.getMainLooper();
		uiHandler = new Utils(this, mainLooper);
		
		contentView = new ScreenManager(this);
		setHeaderVisible(false);
		setContentVisible(false);
		visible = true;

	}

	/**
	 * Returns the direction from (x1, y1) to (x2, y2) in multiples of 5 degrees from 0 to 360,
	 * with y growing downward so 90 points down and 270 up. The table gives the angle to the
	 * horizontal; base and sign fold it into the quadrant. Example: (0, 0) to (10, -10) gives
	 * ratio 1000, index 9, step 45, and since x2 > x1 and y2 < y1 the result is 360 - 45 = 315.
	 */
	public static final int computeAngle(int x1, int y1, int x2, int y2) {
		int result;
		int step;
		int index;
		int sign;
		int base;
		if (x1 != x2) {
			if (x2 > x1) {
				sign = 1;
				if (y2 >= y1) {
					base = 0;
				} else {
					sign = -1;
					base = 360;
				}
			} else {
				if (y2 >= y1) {
					sign = -1;
					base = 180;
				} else {
					sign = 1;
					base = 180;
				}
			}
			int dx = Math.abs(x2 - x1);
			int ratio = Math.abs(y2 - y1);
			// dx is at least 1 here because x1 != x2, so the division is defined.
			ratio = 1000 * ratio / dx;
			// tangent table lookup in 5 degree steps
			index = angleSteps.length - 1;
			// Scans from the largest threshold down and stops at the first one the ratio reaches,
			// so any ratio of 11430 or more gives 85 degrees.
			while (true) {
				if (index >= 0) {
					if (ratio < angleSteps[index]) {
					} else {
						step = 5 * index;
						break;
					}
				} else {
					step = 90;
					break;
				}
				index--;
			}
			result = base + sign * step;
		} else {
			if (y2 >= y1) {
				result = 90;
			} else {
				result = 270;
			}
		}
		return result;
	}

	/**
	 * Static entry that runs runQueuedTask on the given canvas.
	 */
	static void access$000( GameCanvas data ) {
		data.runQueuedTask();
	}

	/**
	 * Runs a pending repaint now. Game logic runs inside paint, so nothing is drawn unless a repaint
	 * was asked for.
	 */
	private void runQueuedTask() {
		if (needsPaint) {
			refreshIfVisible();
		}
	}

	private void drawString( Canvas canvas,  String text,  float x, float y,  Paint paint) {
		canvas.drawText(text, x, y, paint);
	}
	

	
	/**
	 * Digit, star and pound keys become their character codes, the d-pad becomes -1 to -5 (up,
	 * down, left, right, centre), menu -6 and back -7. Volume up and down double as '#' and '*',
	 * delete as '0', and any other key yields 0.
	 */
	private int mapKeyCode(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return -7;
		case KeyEvent.KEYCODE_0:
			return '0';
		case KeyEvent.KEYCODE_1:
			return '1';
		case KeyEvent.KEYCODE_2:
			return '2';
		case KeyEvent.KEYCODE_3:
			return '3';
		case KeyEvent.KEYCODE_4:
			return '4';
		case KeyEvent.KEYCODE_5:
			return '5';
		case KeyEvent.KEYCODE_6:
			return '6';
		case KeyEvent.KEYCODE_7:
			return '7';
		case KeyEvent.KEYCODE_8:
			return '8';
		case KeyEvent.KEYCODE_9:
			return '9';
		case KeyEvent.KEYCODE_STAR:
			return '*';
		case KeyEvent.KEYCODE_POUND:
			return '#';
		case KeyEvent.KEYCODE_DPAD_UP:
			return -1;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return -2;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return -3;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return -4;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			return -5;
		case KeyEvent.KEYCODE_VOLUME_UP:
			return '#';
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			return '*';
		case KeyEvent.KEYCODE_DEL:
			return '0';
		case KeyEvent.KEYCODE_MENU:
			return -6;
		}
		return 0;
	}

	/**
	 * A call with the held key is a repeat: onKeyRepeat fires once the time since the last press
	 * or repeat reaches the delay minus the call count, capped at 4, using 250 ms when pressedKey
	 * is a pad direction and 350 ms otherwise. Example: the third repeated call for a pad
	 * direction needs 250 - 3 = 247 ms. A different key first releases the held one, then resets
	 * the count and calls onKeyDown.
	 */
	public void pressKey( int key) {
		int repeatDelay;
		if ( key == currentKey ) {
			if ( (pressedKey != 128) && (pressedKey != 256) && (pressedKey != 512) && (pressedKey != 1024) ) {
				repeatDelay = 350;
			} else {
				repeatDelay = 250;
			}
			repeatCount++;
			int count = repeatCount;
			if ( System.currentTimeMillis() - keyDownTime >= repeatDelay - (count > 4 ? 4 : count) ) {
				keyDownTime = System.currentTimeMillis();
				onKeyRepeat(key);
			}
		} else {
			if ( currentKey != 0 )
			{
				releaseKey(currentKey);
			}
			repeatCount = 0;
			currentKey = key;
			keyDownTime = System.currentTimeMillis();
			onKeyDown(key);
		}
	}

	/**
	 * The first pass only classifies the touch into touchZone; the second picks the control and
	 * its code. Within zone 2 later checks override earlier ones, so the centre key wins over an
	 * overlapping side key or button. A hit goes to pressKey, so a move that stays on one control
	 * repeats it and a move to another releases the first. ACTION_UP releases whatever was
	 * pressed.
	 */
	public void handlePointer( int x, int y, int action) {
		pressTimer = 0;
		touchAction = 0;
		if ( (action == MotionEvent.ACTION_DOWN) || ( action == MotionEvent.ACTION_MOVE) ) {
			if ( (x > menuX) && (x <= menuX + menuWidth) && (y > menuY) && (y <= menuY + menuHeight) ) {
				touchZone = 1;
			} else if ( (x > leftKeyX_) && (x <= leftKeyX_ + keyWidth_) && (y > leftKeyY) && (y <= leftKeyY + keyHeight_) ) {
				touchZone = 2;
			} else if ( (x > rightKeyX_) && (x <= rightKeyX_ + keyWidth_) && (y > rightKeyY) && (y <= rightKeyY + keyHeight_) ) {
				touchZone = 2;
			} else if ( (x > centerX_ - cursorWidth / 2) && (x <= cursorWidth / 2 + centerX_) && (y > centerY_ - cursorHeight / 2) && (y <= cursorHeight / 2 + centerY_) ) {
				touchZone = 2;
			} else {
				int i = 0;
				while ( i < keyButtons.length ) {
					if ( (keyButtons[i+5] != 0x0) && (x > keyButtons[(i+0)]) && (x <= keyButtons[(i+0)] + keyWidth_) && (y > keyButtons[i+1]) && (y <= keyButtons[(i+1)] + keyHeight_) ) {
						touchZone = 2;
						break;
					}
					i += 6;
				}
			}
		}
		if ( (action == MotionEvent.ACTION_MOVE) || (action == MotionEvent.ACTION_DOWN) ) {
			int handled = 0;
			if ( (x > menuX) && (x <= menuX + menuWidth) && (y > menuY) && (y <= menuY + menuHeight) ) {
				touchZone = 1;
				// The angle is taken from the pad centre, so each direction covers a 90 degree
				// sector; 54, 56, 52 and 50 are the characters '6', '8', '4' and '2', the same
				// codes mapKeyCode gives the number keys.
				int angle = computeAngle(menuX + menuWidth / 2, menuY + menuHeight / 2, x, y);
				if ( (angle > 315) || (angle <= 45) ) {
					pressedKey = 1024;
					pressedKeyCode = 54;
				} else if ( (angle > 45) && (angle <= 135) ) {
					pressedKey = 256;
					pressedKeyCode = 56;
				} else if ( (angle > 135) && (angle <= 225) ) {
					pressedKey = 512;
					pressedKeyCode = 52;
				} else {
					pressedKey = 128;
					pressedKeyCode = 50;
				}
				pressTimer = 10;
				handled = 1;
			}
			if ( touchZone == 2 ) {
				if ( (x > leftKeyX_) && (x <= leftKeyX_ + keyWidth_) && (y > leftKeyY) && (y <= leftKeyY + keyHeight_) ) {
					pressedKey = 2048;
					pressedKeyCode = -6;
					handled = 1;
				}
				if ( (x > rightKeyX_) && (x <= rightKeyX_ + keyWidth_) && (y > rightKeyY) && (y <= rightKeyY + keyHeight_) ) {
					pressedKey = 4096;
					pressedKeyCode = -7;
					handled = 1;
				}
				int i = 0;
				int j = i;
				while ( j < keyButtons.length ) {
					if ( (keyButtons[j+5] != 0x0) && ( (x > keyButtons[j+0]) && (x <= keyButtons[j+0] + keyWidth_) && (y > keyButtons[j+1]) && (y <= keyButtons[j+1] + keyHeight_) ) ) {
						pressedKey = keyButtons[(j+3)];
						pressedKeyCode = keyButtons[(j+3)];
						handled = 1;
						break;
					}
					j += 6;
				}
				if ( (x > centerX_ - cursorWidth / 2) && (x <= cursorWidth / 2 + centerX_) && (y > centerY_ - cursorHeight / 2) && (y <= cursorHeight / 2 + centerY_) ) {
					pressedKey = 8192;
					pressedKeyCode = 53;
					handled = 1;
				}
			}
			if ( handled != 0 ) {
				keyPending = true;
				// Feedback restarts from the last tileFrames entry on every hit, including each
				// move event over a control.
				pendingKeyBitmap = GameContext.tileFrames.length; pendingKeyX = x; pendingKeyY = y;
				pressKey(pressedKeyCode);
				return;
			}
		}
		if ( action == MotionEvent.ACTION_UP ) {
			touchZone = 0;
			// Released only if a control was pressed; releaseKey reports the held currentKey.
			if ( pressedKey != 0 ) {
				releaseKey(pressedKeyCode);
			}

			pressedKey = 0;
		}
		int localX = x - offsetX;
		int localY = y - offsetY;
		if ( GameContext.isScaled() ) {
			localX = (int)(localX / GameContext.scaleX());
			localY = (int)(localY / GameContext.scaleY());
		}
	}

	/**
	 * Hardware keys go straight to onKeyDown, bypassing pressKey's hold and repeat tracking;
	 * unmapped keys arrive as 0.
	 */
	@Override
	public void handleKeyDown( int keyCode,  KeyEvent event) {
		onKeyDown(mapKeyCode(keyCode));
	}

	/**
	 * drawFrame calls this with the canvas translated and clipped to the game area, and logs and
	 * discards any exception it throws.
	 */
	protected abstract void paint(Graphics graphics);

	protected void drawOverlay(Canvas canvas) {

	}

	/**
	 * Game area and controls are drawn only when the view is visible, the canvas active and a
	 * paint pending; the feedback frame, count reset and overlay run on every call. A non-null
	 * parentCanvas is copied in place of calling paint.
	 */
	protected void drawFrame(Canvas canvas, Bitmap parentCanvas) {
		GameContext.platform.handler.refresh();
		if( contentView.getVisibility() == View.VISIBLE && visible  && needsPaint) {
			float scaleX = GameContext.scaleX();
			float scaleY = GameContext.scaleY();
			boolean scaled = GameContext.isScaled();
			int width = GameContext.screenWidth();
			
			int height = GameContext.screenHeight();
			// Scaled size of the game area; the offsets below centre it in the view and leave the
			// rest as margins.
			if( scaled ) {
				height = (int)(scaleY * height);
				width = (int)(scaleX * width);
			}
			canvas.save();
			offsetX = 0;
			offsetY = 0;
			if( scaled ) {
				// (w - width) * 8 / 16 is half the horizontal margin. Example: a 1280 wide view
				// and a 960 wide area give offsetX 160.
				offsetX = (contentView.getWidth() - width)*8 / 16;
				offsetY = (contentView.getHeight() - height) / 2;
				canvas.translate(offsetX, offsetY);
			}
			// REPLACE sets the clip to exactly the game area, ignoring any clip already on the
			// canvas.
			canvas.clipRect(0.0F, 0.0F, (float)width, (float)height, Region.Op.REPLACE);
			// Cleared before rendering, so a repaint made during paint schedules
			// another frame.
			needsPaint = false;
			if( parentCanvas != null ) {
				canvas.drawBitmap(parentCanvas, 0.0F, 0.0F, null);
			} else {
				Graphics graphics = new Graphics(canvas);
				try{
					paint(graphics);
				}catch(Exception e){
					Log.e("MIDlet","paint error");
				}
			}
			canvas.restore();
			if(GameContext.isScaled())
			{
				// Fills the letterbox areas: black bars above and below, and the margin images
				// stretched into the side margins when present.
				int rightw = contentView.getWidth() - width - offsetX;
				int bottomh = contentView.getHeight() - height - offsetY;	
				canvas.clipRect(0,0,contentView.getWidth(),contentView.getHeight(),Region.Op.REPLACE);
				Paint p = new Paint();
				p.setColor(Color.BLACK);
				p.setStyle(Paint.Style.FILL);
				canvas.drawRect(offsetX, 0, offsetX+width, offsetY, p);
				canvas.drawRect(offsetX, offsetY+height, offsetX+width, offsetY+height+bottomh,p);
		
				if(GameContext.leftMarginImage!=null) {
					canvas.drawBitmap(GameContext.leftMarginImage,null,new RectF(0,0,offsetX,contentView.getHeight()),null);
				} else {
					canvas.drawRect(0, 0, offsetX, contentView.getHeight(),p);
				}
				if(GameContext.rightMarginImage!=null) {
					canvas.drawBitmap(GameContext.rightMarginImage,null,new RectF(offsetX+width,0,offsetX+width+rightw,contentView.getHeight()),null);
				} else {
					canvas.drawRect(offsetX+width, 0, offsetX+width+rightw,contentView.getHeight(),p);
				}
			}
			// Sizes come from the current images and positions from this frame's game area, so the
			// layout follows scaling and image changes.
			keyWidth_ = GameContext.keyImage.getWidth();
			keyHeight_ = GameContext.keyImage.getHeight();
			cursorWidth = GameContext.centerKeyImage.getWidth();
			cursorHeight = GameContext.centerKeyImage.getHeight();
			menuWidth = GameContext.padImage.getWidth();
			menuHeight = GameContext.padImage.getHeight();
			menuBarHeight = menuHeight + 15 + keyHeight_;
			// The pad is placed so that pad, a 15 px gap and one key height end at the bottom of
			// the game area.
			menuY = offsetY + height - menuBarHeight;
			
			// The left key sits just left of the game area, clamped to x 0; the right key just
			// right of it, clamped inside the view. Both align with the area's bottom.
			leftKeyX_ = offsetX - keyWidth_;
			if(leftKeyX_ < 0)
				leftKeyX_ = 0;
			leftKeyY = offsetY + height - keyHeight_;
			
			rightKeyX_ = offsetX + width;
			if((rightKeyX_ + keyWidth_) > contentView.getWidth()){
				rightKeyX_ = contentView.getWidth() - keyWidth_;
			}
			rightKeyY= offsetY + height - GameContext.keyImage.getHeight();
			
			// The centre key is centred in the right margin, 10 px plus one key height above the
			// area's bottom. Example: view 1280, offsetX 160, width 960 give (1280 + 160 + 960) /
			// 2 = 1200.
			centerX_ = (contentView.getWidth() + offsetX + width)/2;
			if(centerX_ + cursorWidth/2 > contentView.getWidth())
				centerX_ = contentView.getWidth() - cursorWidth/2;
			centerY_ = offsetY + height - 10 - keyHeight_ - cursorHeight/2;
			int leftY = 5;
			int rightY = 5;
			// Enabled buttons with side -1 stack down the left edge and side 1 down the right
			// edge, each column starting 5 px below offsetY with 5 px between keys; disabled
			// buttons are skipped here and in hit-testing and drawing.
			for(int i=0;i<keyButtons.length;i+=6) {
				if(keyButtons[i+5] == 0)
					continue;
				if(keyButtons[i+4] == -1) {
					keyButtons[i+0] = 0;
					keyButtons[i+1] = offsetY + rightY;
					rightY += keyHeight_ + 5;
				} else if(keyButtons[i+4] == 1) {
					keyButtons[i+0] = contentView.getWidth() - keyWidth_;
					keyButtons[i+1] = offsetY + leftY;
					leftY += keyHeight_ + 5;
				}
			} 
			drawControls( canvas );
			// keyPending is set by a touch hit and cleared once the controls have been drawn.
			keyPending = false;
		}
		// Plays tileFrames from index pendingKeyBitmap - 1 down to 0, one per drawn frame,
		// centred on pendingKeyX/Y.
		if(  pendingKeyBitmap > 0) {
			if( GameContext.tileFrames[ pendingKeyBitmap - 1] != null) {
				canvas.drawBitmap(GameContext.tileFrames[ pendingKeyBitmap - 1],
						pendingKeyX - GameContext.tileFrames[ pendingKeyBitmap - 1].getWidth()/2, 
						pendingKeyY - GameContext.tileFrames[ pendingKeyBitmap - 1].getHeight()/2, null );
			}
			pendingKeyBitmap--;
		}
		synchronized ( paintLock ) {
			// Zeroing the count lets serviceRepaints return.
			pendingPaints = 0;
		}
		// When repaintRequested is set, a new paint is marked needed and another callback is asked
		// for 10 ms later.
		if( repaintRequested ) {
			needsPaint = true;
			uiHandler.delay(10);
		}
		// Drawn last, on top of the game area, controls and feedback frame, with the translation
		// already undone.
		drawOverlay( canvas );
	}


	/**
	 * Coordinates are truncated to whole pixels and the raw action is passed on; handlePointer
	 * reacts only to ACTION_DOWN, ACTION_MOVE and ACTION_UP.
	 */
	@Override
	public void handleTouch(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		handlePointer(x, y,event.getAction());
	}

	/**
	 * Draws at once on the surface unless the app is exiting or the canvas is inactive.
	 */
	public void refreshIfVisible() {
		if (GameContext.exiting)
			return;
		if (visible) {
			drawOnSurface();
		}
	}

	/**
	 * Reports currentKey, not the argument, to onKeyUp, then clears the hold so the next pressKey
	 * counts as a new press.
	 */
	public void releaseKey( int key) {
		onKeyUp(currentKey);
		currentKey = 0;
		
		repeatCount = 0;
	}

	@Override
	public void handleKeyUp( int keyCode,  KeyEvent event) {
		onKeyUp(mapKeyCode(keyCode));
	}

	@Override
	public void drawInto( Canvas canvas) {
		drawFrame( canvas,null );
	}

	/**
	 * lockCanvas returns null while the surface is unavailable, and then nothing is drawn; the
	 * finally block posts a locked canvas even if drawFrame throws.
	 */
	public void drawOnSurface() {
		Canvas c = null;
		try {
			c = ((ScreenManager)contentView).getHolder().lockCanvas(null);
			if (c != null) {
				drawFrame(c, null);
			}
		} finally {
			if (c != null) {
				((ScreenManager)contentView).getHolder().unlockCanvasAndPost(c);
			}
		}
	}

	/**
	 * Each key hook runs the game's handler and then runQueuedTask, so a repaint asked for by the
	 * handler is drawn before returning.
	 */
	protected void onKeyDown( int key) {
		keyPressed(key);
		runQueuedTask();
	}

	/**
	 * Draws nothing unless content is visible. The pad image shows the pressed direction, and the
	 * other controls switch to their pressed image when pressedKey matches. Labels are placed from
	 * the bounds of '#', measured once, so every label gets the same offset.
	 */
	public void drawControls(Canvas canvas) {
		if ( isContentVisible() ) {
			Paint paint = new android.graphics.Paint();
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setTextSize(16);
			Rect textRect = new Rect();
			paint.getTextBounds("#", 0, 1, textRect);
			if ( pressedKey == 512 ) {
				canvas.drawBitmap(GameContext.padLeftImage, menuX, menuY, null);
			}
			else if ( pressedKey == 1024 ) {
				canvas.drawBitmap(GameContext.padRightImage, menuX, menuY, null);
			}
			else if ( pressedKey == 128 ) {
				canvas.drawBitmap(GameContext.padUpImage, menuX, menuY, null);
			}
			else if ( pressedKey == 256 ) {
				canvas.drawBitmap(GameContext.padDownImage, menuX, menuY, null);
			}
			else {
				canvas.drawBitmap(GameContext.padImage, menuX, menuY, null);
			}
			if ( pressedKey == 2048 ) {
				canvas.drawBitmap(GameContext.keyPressedImage,leftKeyX_, leftKeyY, null);
			}
			else {
				canvas.drawBitmap(GameContext.keyImage, leftKeyX_, leftKeyY, null);
			}
			if ( pressedKey == 4096 ) {
				canvas.drawBitmap(GameContext.keyPressedImage, rightKeyX_, rightKeyY, null);
			}
			else {
				canvas.drawBitmap(GameContext.keyImage, rightKeyX_, rightKeyY, null);
			}
			for(int i=0;i<keyButtons.length;i+=6) {
				if((keyButtons[i+5] == 0x0) ) 
					continue;
				if(pressedKey == keyButtons[i+3] ) {
					canvas.drawBitmap(GameContext.keyPressedImage,keyButtons[i+0], keyButtons[i+1],null);
				} else {
					canvas.drawBitmap(GameContext.keyImage,keyButtons[i+0], keyButtons[i+1],null);
				}
				drawString( canvas, String.valueOf( (char) keyButtons[i+2] ), keyButtons[i+0] + keyWidth_/2 - textRect.width()/2,
						keyButtons[i+1] + keyHeight_/2 - textRect.width()/2 - paint.getFontMetrics().ascent, paint);
			}
			if ( pressedKey == 8192 ) {
				canvas.drawBitmap(GameContext.centerKeyPressedImage, centerX_ - GameContext.centerKeyPressedImage.getWidth()/2, centerY_ - GameContext.centerKeyPressedImage.getHeight()/2, null );
			}
			else {
				canvas.drawBitmap(GameContext.centerKeyImage,centerX_ - GameContext.centerKeyImage.getWidth()/2, 
						centerY_ - GameContext.centerKeyImage.getHeight()/2, null );
			}
			// The centre key is labelled '5', matching its code 53.
			drawString( canvas, "5", centerX_ - textRect.width()/2,
					centerY_ - textRect.width()/2 - paint.getFontMetrics().ascent, paint);
		}
	}

	protected void onShowNotify() {
		Log.e("MIDlet ","Inner_showNotify " + ((ScreenManager)contentView).attached + " , " + hidden);
		// Runs only when the view is attached and the canvas was hidden. hidden is cleared and a
		// repaint is requested even if showNotify throws.
		if( ((ScreenManager)contentView).attached && hidden ) {
			try{
				showNotify();
				runQueuedTask();
			}catch(Exception e){
				Log.e("MIDLet ","showNotify error");
			}
			hidden = false;
			repaint();
		}
	}

	protected void onKeyUp( int key) {
		keyReleased(key);
		runQueuedTask();
	}

	/**
	 * visible changes only after the notify call, so a draw attempted inside onShowNotify still
	 * sees the old value.
	 */
	@Override
	public void setActive( boolean active) {
		if ( active ) {
			onShowNotify();
			visible = true;
		}
		else {
			onHideNotify();
			visible = false;
		}
	}

	protected void onHideNotify() {
		// The hidden flag makes repeated hide calls a no-op. Exceptions from hideNotify are discarded.
		if( !hidden ) {
			hidden = true;
			try{
				hideNotify();
			}catch(Exception e){

			}
			runQueuedTask();
		}
	}

	/**
	 * Repeats go to onKeyRepeatHook, not keyPressed.
	 */
	protected void onKeyRepeat( int key) {
		onKeyRepeatHook(key);
		runQueuedTask();
	}

	@Override
	public int getRepeatDelay() {
		return isContentVisible() ? 0 : 50;
	}

	protected void keyPressed( int key) {

	}

	/**
	 * Several calls before the next frame share one paint, since drawFrame resets the count to 0
	 * in one step.
	 */
	public void repaint() {
		synchronized( paintLock ) {
			int previous = pendingPaints;
			pendingPaints++;
		}
		needsPaint = true;
		uiHandler.delay( 3 );
	}

	protected void onKeyRepeatHook( int key) {

	}

	/**
	 * Waits until the pending paint ran, as the game's run() expects (one update per polled
	 * input), but at most 250 ms, so it never blocks while no surface can be drawn.
	 */
	public final void serviceRepaints() {
		long until = System.currentTimeMillis() + 250;
		while(true) {
			int pending;
			synchronized(paintLock) {
				pending = pendingPaints;
			}
			if( pending == 0 ) {
				return;
			}
			if( System.currentTimeMillis() < until ) {
				// Polls with yield instead of waiting on paintLock, because drawFrame only zeroes
				// the count and notifies no one.
				Thread.yield();
				continue;
			}
			break;
		}
	}

	protected void keyReleased( int key) {

	}

	protected void hideNotify() {
	}

	protected void showNotify() {
	}
	/**
	 * Only logs a message here.
	 */
	public void run( ) {
		Log.e("MIDlet ","canvas run");
	}
}
