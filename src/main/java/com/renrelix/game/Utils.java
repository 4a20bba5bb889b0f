/*
 * Static helpers for a 240 by 320 screen: table-based integer trigonometry on a 256-unit turn,
 * random numbers, byte and short-array encoding, text wrapping, and drawing of outlined, scrolling
 * and glyph text and dialog boxes. drawLabel keeps its scroll position in two static fields, so
 * alternating between two texts restarts the scroll on each call.
 */
package com.renrelix.game;

import app.ui.Graphics;
import app.ui.Image;
import app.ui.TextFont;
import com.b.a.path.PathPainterFactory;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

public class Utils {
	public static Random random = new Random();
	/**
	 * drawLabel's pixel offset and the text it belongs to; a different text resets the offset.
	 */
	private static int scrollOffset = 0;
	private static String scrollText = "";

	// Lookups whose results are never used
	static {
		"ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".indexOf('0');
		"ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".indexOf('A');
		"ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".indexOf('a');
		"ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".length();
		new Vector<Object>(1);
	}

	// Binary search in the threshold table for the entry closest to the ratio
	public static final int angleFromRatio(int ratio) {
		int low = 0;
		int high = 32;
		int mid = 16;
		// The table must ascend over indices 0 to 32. The halving steps leave low and high around
		// the ratio, and the nearer of the two wins, with ties going to low.
		for (int step = mid; step > 0;) {
			step >>= 1;
			if (ScreenMetrics.thresholds[mid] > ratio) {
				high = mid;
				mid -= step;
			} else {
				low = mid;
				mid += step;
			}
		}
		return ScreenMetrics.thresholds[high] - ratio < ratio - ScreenMetrics.thresholds[low] ? high : low;
	}

	/**
	 * A full turn is 256 and a quarter is 64. The smaller absolute component over the larger,
	 * times 4096, indexes the first eighth; steeper vectors become 64 minus that. The signs then
	 * place the quadrant, so both negative adds 128.
	 */
	public static final int angleBetween(int x, int y) {
		if ((x == 0) && (y == 0))
			return 0;
		int absX = x >= 0 ? x : -x;
		int absY = y >= 0 ? y : -y;
		int angle;
		if (absX >= absY)
			angle = angleFromRatio((absY << 12) / absX);
		else
			angle = 64 - angleFromRatio((absX << 12) / absY);
		if (x >= 0) {
			if (y < 0)
				angle = 256 - angle;
		} else {
			if (y >= 0) {
				angle = 128 - angle;
			} else {
				angle += 128;
			}
		}return angle;
	}

	/**
	 * Folds the angle into 0 to 64, scales by the table entry over 4096 and negates between 64 and
	 * 192; angle 100 folds to 28 and comes out negative.
	 */
	public static final int cosScaled(int magnitude, int angle) {
		int folded = angle;
		if (folded >= 128)
			folded = 256 - folded;
		if (folded > 64)
			folded = 128 - folded;
		int value = (ScreenMetrics.cosTable[folded] * magnitude) >> 12;
		if ((angle > 64) && (angle < 192))
			value = -value;
		return value;
	}

	/**
	 * Negates only above 128, so angle 200 folds to 56 and gives a negative result.
	 */
	public static final int sinScaled(int magnitude, int angle) {
		int folded = angle;
		if (folded >= 128)
			folded = 256 - folded;
		if (folded > 64)
			folded = 128 - folded;
		int value = (ScreenMetrics.sinTable[folded] * magnitude) >> 12;
		if (angle > 128)
			value = -value;
		return value;
	}

	public static final int randomInRange(int min, int max) {
		return (Math.abs(random.nextInt()) % (max - min + 1)) + min;
	}

	/**
	 * The first byte is most significant and each byte is masked to 8 bits. Lengths 1 and 2 are
	 * then sign-extended, so bytes 0xFF 0xFE with length 2 give -2.
	 */
	public static final int readBigEndian(byte[] data, int offset, int length) {
		int value = 0;
		for (int i = length - 1; i >= 0; i--) {
			int shift = (length - i - 1) << 3;
			value |= (0xFF << shift) & (data[offset + i] << shift);
		}
		switch (length) {

			case 1:
				value = (byte) value;
				break;
			case 2:
				value = (short) value;
				break;
			case 4:
				break;
		}
		return value;
	}

	/**
	 * Any load exception is printed and yields null, so callers must check for null.
	 */
	public static final Image loadImage(String name) {
		Image image = null;
		try {
			image = Image.load("/bin/" + name + ".png");
		} catch (Exception e) {
			System.out.println(name + "LOAD ERROR");
		}
		return image;
	}

	/**
	 * Argument order is target, replacement, source; any null gives null, and inserted text is not
	 * rescanned.
	 */
	public static final String replaceAll(String target, String replacement, String source) {
		if ((source == null) || (target == null) || (replacement == null))
			return null;
		StringBuffer result = new StringBuffer();
		String remaining = source;
		for (;;) {
			int idx = remaining.indexOf(target);
			if (idx == -1)
				return result.append(remaining).toString();
			result.append(remaining.substring(0, idx) + replacement);
			remaining = remaining.substring(idx + target.length());
		}
	}

	public static final short packShort(byte high, byte low) {
		// Masking low keeps its sign off the high byte; high 1 and low -1 give 511.
		return (short) (high << 8 | low & 0xFF);
	}

	public static final void drawClipped(Graphics g, int color, int y, int height) {
		g.setClip(0, y, 240, height);
		g.setColor(color);
		g.fillRect(0, y, 240, height);
		g.setClip(0, 0, 240, 320);
	}

	public static final void fillQuad(Graphics g, int x, int y, int w, int h, int color) {
		int[] xs = { x, x + w, x + w, x };
		int[] ys = { y, y, y + h, y + h };
		PathPainterFactory.createPainter(g).fillPolygon(xs, 0, ys, 0, 4, color);
	}

	public static final void drawDigitString(Graphics g, Image img, String s, int x, int y, int anchor, int spacing) {
		int w = img.getWidth() / spacing;
		int h = img.getHeight();
		int len = s.length();
		int startX = 0;
		// Bit 0x8 shifts the run left by its full width and bit 0x1 by half. With 4 glyphs of
		// width 10, drawing starts at -40 or -20. Each glyph is then drawn left-anchored in its slot.
		if ((anchor & 0x8) != 0)
			startX -= w * len;
		else if ((anchor & 0x1) != 0)
			startX -= (w * len >> 1);
		for (int i = 0; i != len; i++) {
			int frame;
			// Glyphs sit in spacing equal slots: digits use frames 0 to 9 and symbols 10 to 15,
			// while a space keeps its slot but draws nothing.
			switch (s.charAt(i)) {
				case '#':
					frame = 15;
					break;
				case '*':
					frame = 14;
					break;
				case '+':
					frame = 13;
					break;
				case '/':
					frame = 12;
					break;
				case '-':
					frame = 11;
					break;
				case ':':
					frame = 10;
					break;
				case ' ':
					continue;
				default:
					frame = s.charAt(i) - '0';
			}
			g.drawRegion(img, w * frame, 0, w, h, 0, x + startX + w * i, y, anchor & ~0x9);
		}
	}

	public static final void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int mainColor,
			int outlineColor) {
		// An x of -1 centres the text on 240 pixels, measured in the default font; a negative
		// outline colour skips the four offset copies.
		if (x == -1) {
			x = (240 - ScreenMetrics.defaultFont.getStringWidth(text)) / 2;
		}
		if (outlineColor >= 0) {
			g.setColor(outlineColor);
			g.drawString(text, x + 1, y, anchor);
			g.drawString(text, x - 1, y, anchor);
			g.drawString(text, x, y + 1, anchor);
			g.drawString(text, x, y - 1, anchor);
		}
		g.setColor(mainColor);
		g.drawString(text, x, y, anchor);
	}

	public static final void drawLabel(Graphics g, String text, int x, int y, int width, int height, int mainColor,
			int outlineColor) {
		if ((text == null) || (text == ""))
			return;
		if (!scrollText.equals(text)) {
			scrollOffset = 0;
			scrollText = text;
		}
		g.setClip(x, y, width - 3, height);
		drawOutlinedText(g, text, x - scrollOffset, y, 20, mainColor, outlineColor);

		// The text moves 6 pixels left per call. Once the offset passes the text width it restarts
		// at -width, so the text re-enters from the right.
		scrollOffset += 6;
		if (scrollOffset > ScreenMetrics.defaultFont.getStringWidth(text))
			scrollOffset = -width;
		g.setClip(0, 0, 240, 320);
	}

	public static final void drawDialogBox(Graphics g, String message, String leftOption, String rightOption, int mainColor, int outlineColor) {
		g.setClip(0, 0, 240, 320);
		fillQuad(g, 10, 106, 220, 106, 0xA0000000);
		TextRenderer.drawWrappedText(g, message, 0, 10, 116, 220, 116, 17, mainColor, outlineColor);
		if (leftOption != null) {
			drawOutlinedText(g, leftOption, 15, 212, 36, mainColor, outlineColor);
		}
		if (rightOption != null) {
			drawOutlinedText(g, rightOption, 225, 212, 40, mainColor, outlineColor);
		}
	}

	public static final void drawTextLines(String[] lines, int x, int y, int mainColor, int outlineColor, int anchor) {
		for (int i = 0; i < lines.length; i++) {
			drawOutlinedText(GameCanvas.graphics, lines[i], x, y + i * ScreenMetrics.lineHeight, anchor, mainColor, outlineColor);
		}
	}

	/**
	 * Indices 0 and 2 are x, and 1 and 3 are y.
	 */
	public static final void moveRect(short[] rect, int dx, int dy) {
		rect[0] += dx;
		rect[2] += dx;
		rect[1] += dy;
		rect[3] += dy;
	}

	/**
	 * Writes a short length then each element, the layout readShortArray reads back.
	 */
	public static final void writeShortArray(short[] array, DataOutputStream out) throws IOException {
		int length = array.length;
		out.writeShort(length);
		for (int i = 0; i < length; i++) {
			out.writeShort(array[i]);
		}
	}

	/**
	 * '|' and '&' force a break and are dropped, and two in a row give an empty line. Empty text
	 * returns null instead of an array.
	 */
	public static final String[] wrapText(String text, TextFont font, int maxWidth) {
		Vector<String> lines = new Vector<String>(10, 5);
		StringBuffer buffer = new StringBuffer();
		int length = text.length();
		int i = 0;
		while (i < length) {
			char c = text.charAt(i);
			if ((c == '|') || (c == '&')) {
				lines.addElement(buffer.toString());
				buffer.delete(0, buffer.length());
			} else {
				int region = font.getStringWidth(buffer.toString());
				if (region + font.charWidth(c) > maxWidth) {
					lines.addElement(buffer.toString());
					buffer.delete(0, buffer.length());
				}
				buffer.append(c);
			}
			i++;
		}
		if ((i == length) && (buffer.length() > 0)) {
			lines.addElement(buffer.toString());
		}
		int count = lines.size();
		String[] result = null;
		if (count > 0) {
			result = new String[count];
			for (i = 0; i < count; i++) {
				result[i] = lines.elementAt(i);
			}
		}
		return result;
	}

	public static final short[] readShortArray(DataInputStream in) throws IOException {
		short length = in.readShort();
		short[] result = new short[length];
		for (int i = 0; i < length; i++) {
			result[i] = in.readShort();
		}
		return result;
	}

	// Steps along the line in 8.8 fixed point and fails on any tile of type 10
	public static final boolean hasClearPath(int x1, int y1, int x2, int y2) {
		int dx = x2 - x1;
		int dy = y2 - y1;
		int absDx = Math.abs(dx / 16);
		int absDy = Math.abs(dy / 16);
		// Takes two samples per 16-pixel tile along the longer axis. From (0,0) to (64,0) that is
		// 8 steps of 2048, 8 pixels each, starting one step past the start and ending on the end
		// point.
		int steps = Math.max(absDx, absDy) << 1;
		if (steps < 1)
			steps = 1;
		dx = (dx << 8) / steps;
		dy = (dy << 8) / steps;
		y1 = y1 << 8;
		x1 = x1 << 8;

		for (int i = 0; i < steps; i++) {
			x1 += dx;
			y1 += dy;
			int tile = MapRenderer.level.getCell((x1 >> 8) / 16, (y1 >> 8) / 16);
			if (tile == 10)
				return false;
		}
		return true;
	}

	/**
	 * Edges count as touching; a rect whose x values at 0 and 2 are equal never intersects.
	 */
	public static final boolean rectsIntersect(short[] a, short[] b) {
		return (a[0] != a[2]) && (b[0] != b[2]) && (a[0] <= b[2])
				&& (a[2] >= b[0]) && (a[1] <= b[3]) && (a[3] >= b[1]);
	}

	// Octagonal approximation of the Euclidean length
	public static final int approxDistance(int x, int y) {
		x = x < 0 ? -x : x;
		y = y < 0 ? -y : y;
		int min = x > y ? y : x;
		// x 3 and y 4 give 7 - 1 = 6 against a true 5; 100 and 100 give 137 against 141.
		return x + y - (min >> 1) - (min >> 2) + (min >> 3);
	}
}
