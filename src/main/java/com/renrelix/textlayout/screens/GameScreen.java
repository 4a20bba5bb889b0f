/*
 * Creates the game canvas once, keeps it and the running screen in static fields, and makes it
 * current on each start.
 */
package com.renrelix.textlayout.screens;

import app.core.PlatformBridge;
import app.ui.ScreenEvent;
import com.renrelix.game.GameCanvas;

public class GameScreen extends PlatformBridge {
	public static GameCanvas content;
	public static GameScreen instance;

	public GameScreen() {
		instance = this;
	}

	@Override
	public final void onStart() {
		if (content == null) {
			content = new GameCanvas();
		}

		ScreenEvent.of(instance).setCurrent(content);
	}

	/**
	 * Exits through the instance before clearing both fields, so a later onStart builds a new
	 * canvas.
	 */
	public final void dispose(boolean unload) {
		instance.exitApp();
		instance = null;
		content = null;
	}

	@Override
	public final void onStop() {
	}
}
