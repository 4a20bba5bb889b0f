/*
 * Draws text into a Graphics target in three ways: wrapped lines, wrapped lines inside a box, and
 * a horizontally scrolling ticker. Wrapping goes by summed character widths, not word boundaries,
 * and an optional shadow colour is drawn at four one-pixel offsets to outline the text. The draw
 * methods share one saved clip rectangle through saveBounds and restoreBounds, saving before they
 * change the clip and restoring afterwards. The ticker keeps its position in static state between
 * calls.
 */
package com.renrelix.game;

import app.ui.Graphics;

public class TextRenderer {
	/**
	 * Pixels the ticker text has moved left. It is kept between calls so each call advances one
	 * step, and it is reset whenever the text changes.
	 */
	private static short scrollOffset = 0;
	private static String lastText = "";
	/**
	 * Single clip slot written by saveBounds and read by restoreBounds; a second save before the
	 * restore overwrites it, so saves must not be nested.
	 */
	private static int savedX;
	private static int savedY;
	private static int savedWidth;
	private static int savedHeight;

	/**
	 * Returns the total height of the lines drawn, each line taking the font height plus one
	 * pixel; for example three lines in a 12 px font return 39, and empty text returns 0. Align 20
	 * draws at x and align 17 at the centre of width; any other value draws nothing but still
	 * advances y.
	 */
	public static final int drawWrappedText(Graphics graphics, String text,
			int yOffset, int x, int y, int width, int height, int align,
			int color, int shadowColor) {
		new Placeholder();
		int endY = 0;
		int yStart = y;
		int lineX = x;
		String lineText = null;
		int lineWidth = 0;
		int startIndex = 0;

		// Widths are summed per character, so a break falls mid-word wherever the running width
		// first passes width.
		for (int i = 0; i < text.length(); ++i) {
			lineWidth += graphics.getFont().charWidth(text.charAt(i));

			// '&' forces a line break
			if (text.charAt(i) == '&') {
				// Ends the line just before the '&', which is itself never drawn.
				lineText = text.substring(startIndex, i - 1 + 1);

				lineWidth = 0;
				startIndex = i + 1;
			} else if (lineWidth > width) {
				// the overflowing character starts the next line
				--i;
				// After the decrement, the loop's ++i returns to the overflowing character, which
				// is then counted from zero width on the new line.
				lineText = text.substring(startIndex, i + 1);
				lineWidth = 0;
				startIndex = i + 1;
			} else if (i == text.length() - 1) {
				// Flushes the remainder; if the text ends with '&', this branch is not reached and
				// the forced break has already emitted the last line.
				lineText = text.substring(startIndex, i + 1);
				lineWidth = 0;
			}

			if (lineText != null) {
				saveBounds(graphics);

				// The clip is measured from the first line's y, so lines that fall past height are
				// cut off but still advance y.
				graphics.setClip(x, yStart, width, height);
				switch (align) {
				case 20: {
					if (shadowColor >= 0) {
						graphics.setColor(shadowColor);
						// A negative shadowColor skips the outline.
						graphics.drawString(lineText, lineX + 1, y + yOffset, align);
						graphics.drawString(lineText, lineX - 1, y + yOffset, align);
						graphics.drawString(lineText, lineX, y + 1 + yOffset, align);
						graphics.drawString(lineText, lineX, y - 1 + yOffset, align);
					}

					graphics.setColor(color);
					graphics.drawString(lineText, lineX, y + yOffset, align);
					break;
				}
				case 17: {
					lineX = (width >> 1) + x;
					if (shadowColor >= 0) {
						graphics.setColor(shadowColor);
						graphics.drawString(lineText, lineX + 1, y + yOffset, align);
						graphics.drawString(lineText, lineX - 1, y + yOffset, align);
						graphics.drawString(lineText, lineX, y + 1 + yOffset, align);
						graphics.drawString(lineText, lineX, y - 1 + yOffset, align);
					}

					graphics.setColor(color);
					graphics.drawString(lineText, lineX, y + yOffset, align);
				}
				}

				y += graphics.getFont().getHeight() + 1;

				restoreBounds(graphics);
				lineText = null;
				endY = y;
			}
		}

		return endY - yStart;
	}

	/**
	 * Wraps like drawWrappedText, but bounds holds x, y, width and height, '|' also breaks a line,
	 * and each line's x comes from offsetPosition, so its align bits are honoured.
	 */
	public static final int drawWrappedTextInBox(Graphics graphics,
			String text, int yOffset, short[] bounds, int align, int color,
			int shadowColor) {
		int lineX = 0;
		short lineY = bounds[1];
		String lineText = null;
		short lineWidth = 0;
		short endY = 0;
		int startIndex = 0;
		short maxWidth = bounds[2];
		// Saved once around the whole loop, whereas drawWrappedText saves once per line.
		saveBounds(graphics);

		graphics.setClip(bounds[0], bounds[1], bounds[2], bounds[3]);
		for (int i = 0; i < text.length(); ++i) {
			lineWidth = (short) (lineWidth + graphics.getFont().charWidth(text.charAt(i)));

			// '&' and '|' force a line break
			if (text.charAt(i) == '&' || text.charAt(i) == '|') {
				lineText = text.substring(startIndex, i - 1 + 1);
				lineWidth = 0;
				startIndex = i + 1;
			} else if (lineWidth > maxWidth) {
				// the overflowing character starts the next line
				--i;
				lineText = text.substring(startIndex, i + 1);
				lineWidth = 0;
				startIndex = i + 1;
			} else if (i == text.length() - 1) {
				lineText = text.substring(startIndex, i + 1);
				lineWidth = 0;
			}

			if (lineText != null) {
				lineX = offsetPosition(bounds, align, false)[0];
				if (shadowColor >= 0) {
					graphics.setColor(shadowColor);
					graphics.drawString(lineText, lineX + 1, lineY + yOffset, align);
					graphics.drawString(lineText, lineX - 1, lineY + yOffset, align);
					graphics.drawString(lineText, lineX, lineY + 1 + yOffset, align);
					graphics.drawString(lineText, lineX, lineY - 1 + yOffset, align);
				}

				graphics.setColor(color);
				graphics.drawString(lineText, lineX, lineY + yOffset, align);
				endY = (short) (graphics.getFont().getHeight() + 1 + lineY);
				lineText = null;
				lineY = endY;
			}
		}

		restoreBounds(graphics);
		// Height used, measured from the top of the box.
		return endY - bounds[1];
	}

	public static final void saveBounds(Graphics graphics) {
		savedX = graphics.getClipX();
		savedY = graphics.getClipY();
		savedWidth = graphics.getClipWidth();
		savedHeight = graphics.getClipHeight();
	}

	public static final void drawScrollingText(Graphics graphics, String text,
			Region bounds, int color, int shadowColor) {
		if (text != null && text != "") {
			// restart the scroll when the text changes
			if (!lastText.equals(text)) {
				// The text starts bounds.width px right of bounds.left, then moves left.
				scrollOffset = (short) (-bounds.width);
				lastText = text;
			}

			saveBounds(graphics);
			// The clip is 3 px narrower than the region.
			graphics.setClip(bounds.left, bounds.top, bounds.width - 3, bounds.height);

			if (shadowColor >= 0) {
				graphics.setColor(shadowColor);
				// The text is placed at the vertical middle of the region with anchor 20.
				graphics.drawString(text, bounds.left - scrollOffset + 1, bounds.top
						+ (bounds.height >> 1), 20);
				graphics.drawString(text, bounds.left - scrollOffset - 1, bounds.top
						+ (bounds.height >> 1), 20);
				graphics.drawString(text, bounds.left - scrollOffset, bounds.top
						+ (bounds.height >> 1) + 1, 20);
				graphics.drawString(text, bounds.left - scrollOffset, bounds.top
						+ (bounds.height >> 1) - 1, 20);
			}

			graphics.setColor(color);
			graphics.drawString(text, bounds.left - scrollOffset, bounds.top
					+ (bounds.height >> 1), 20);

			// Advances 5 px per call. With width 100 and left 10, the text is drawn at x 110, then
			// 105, and so on; once the offset passes the string width, it restarts from the right.
			scrollOffset = (short) (scrollOffset + 5);

			if (scrollOffset > graphics.getFont().getStringWidth(text)) {
				scrollOffset = (short) (-bounds.width);
			}

			restoreBounds(graphics);
		}

	}

	public static final void fillRectWithColor(Graphics graphics,
			short[] bounds, int color) {
		graphics.setColor(color);
		// Draws only the outline of the rectangle, not a fill.
		graphics.drawRect(bounds[0], bounds[1], bounds[2], bounds[3]);
	}

	public static final void drawFrame(Graphics graphics, short[] bounds,
			int color, int frameColor) {
		// A value of -1 for either colour skips that layer; the fill is drawn first so the outline
		// stays on top.
		if (color != -1) {
			Utils.fillQuad(graphics, bounds[0], bounds[1], bounds[2],
					bounds[3], color);
		}

		if (frameColor != -1) {
			fillRectWithColor(graphics, bounds, frameColor);
		}
	}

	/**
	 * Returns the anchor point for bounds {x, y, width, height}: bit 32 moves y to the bottom, bit
	 * 1 moves x to the centre, and otherwise bit 8 moves it to the right edge. For example {10,
	 * 20, 100, 40} with align 33 gives {60, 60}; isRelative then subtracts the Layout origin.
	 */
	public static final short[] offsetPosition(short[] bounds, int align,
			boolean isRelative) {
		short[] adjustedBounds = new short[] { bounds[0],
				bounds[1] };
		if ((align & 32) != 0) {
			adjustedBounds[1] = (short) (adjustedBounds[1] + bounds[3]);
		}

		if ((align & 1) != 0) {
			adjustedBounds[0] = (short) (adjustedBounds[0] + (bounds[2] >> 1));
		} else if ((align & 8) != 0) {
			adjustedBounds[0] = (short) (adjustedBounds[0] + bounds[2]);
		}

		if (isRelative == true) {
			adjustedBounds[0] = (short) (adjustedBounds[0] - Layout.originX);
			adjustedBounds[1] = (short) (adjustedBounds[1] - Layout.originY);
		}

		return adjustedBounds;
	}

	public static final void restoreBounds(Graphics graphics) {
		// Restores whatever the latest saveBounds recorded.
		graphics.setClip(savedX, savedY, savedWidth, savedHeight);
	}
}
