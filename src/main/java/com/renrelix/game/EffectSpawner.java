/*
 * Shows a positive integer as a row of floating digit sprites, one particle per digit, kept in a
 * static list. spawnIfZero creates them. drawAll, called each frame, moves, draws and advances
 * each one, and drops a particle once its sprite reports the ended flag.
 */
package com.renrelix.game;

import app.ui.Graphics;
import java.util.Vector;

/*
  逐位显示数字的浮动特效
 */
public class EffectSpawner {
	private Sprite sprite = null;

	private int delay = 0;
	private int holdFrames = 0;
	private int posX = 0;
	private int posY = 0;
	private int velX = 0;
	private int velY = 0;
	private int accX = 0;
	private int accY = 0;

	private static Vector particles = new Vector();

	public static final void clearAll() {
		particles.removeAllElements();
	}

	/**
	 * Zero or negative values have no digits and spawn nothing. For 305 the divisor starts at 100,
	 * which gives digits 3, 0 and 5 at startX, startX + 15 and startX + 30, each moving -1 in y
	 * per drawn frame.
	 */
	private static void spawnBurst(int value, int startX, int startY, int mode) {
		/* 计算有多少位整数 */
		int digits = 0;
		int _val = value;
		while (_val > 0) {
			digits++;
			_val /= 10;
		}

		int divisor = 1;
		for (int i = 0; i < digits - 1; i++) {
			divisor *= 10;
		}

		for (int i = 0; i < digits; i++) {
			int digit = value / divisor;
			value %= divisor;
			divisor /= 10;

			EffectSpawner cp = new EffectSpawner();
			cp.posX = startX + i * 15;
			cp.posY = startY;
			cp.velX = 0;
			cp.velY = -1;
			cp.accX = 0;
			cp.accY = 0;
			cp.delay = 0;
			cp.holdFrames = 0;

			if (cp.sprite == null) {
				cp.sprite = new Sprite(GameData.animations[7]);
				Animations.load(GameData.commonResources);
				cp.sprite.setPosition(cp.posX, cp.posY);
			}

			/* mode 非 0 时使用另一组数字动作 */
			if (mode == 0) {
				cp.sprite.actionId = digit;
			} else {
				cp.sprite.actionId = digit + 10;
			}
			cp.sprite.tick = 0;
			cp.sprite.step = 0;

			particles.addElement(cp);
		}
	}

	public static final void spawnIfZero(int cmp, int value, int startX, int startY, int mode, int extra) {
		if (cmp == 0) {
			spawnBurst(value, startX, startY, mode);
		}
	}

	/**
	 * Removing at i and stepping i back keeps the next particle from being skipped. Position moves
	 * by the old velocity before acceleration is added.
	 */
	public static final void drawAll(Graphics g) {
		for (int i = 0; i < particles.size(); i++) {
			EffectSpawner cp = (EffectSpawner) particles.elementAt(i);

			cp.posX += cp.velX;
			cp.posY += cp.velY;
			cp.velX += cp.accX;
			cp.velY += cp.accY;
			cp.sprite.setPosition(cp.posX, cp.posY);

			if (cp.sprite.hasFlags(4)/*动画播放完了*/) {
				particles.removeElementAt(i);
				i--;
			} else if (cp.delay > 0) {
				cp.delay--;
			} else {
				cp.sprite.draw(g);
				if (cp.holdFrames > 0) {
					cp.holdFrames--;
				} else {
					cp.sprite.advance();
				}
			}
		}
	}
}
