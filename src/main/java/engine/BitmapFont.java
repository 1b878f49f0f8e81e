package engine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A font drawn from one image strip. The glyphs of the codes from 33 on stand side by side in code
 * order, charWidths[code - 33] wide; a code without a width has no glyph. A space is whiteSpace
 * wide, and lines are height apart.
 */
public final class BitmapFont {
	/**
	 * glyphX[i] is the strip's x of the glyph for code i + 33: the sum of the widths before it.
	 * With widths of 6 px each, glyphX = 0, 6, 12, and so on.
	 */
	private final Image strip;
	private final int[] charWidths;
	private final int[] glyphX;
	private final int whiteSpace;
	private final int height;

	public BitmapFont(Image strip, int[] charWidths, int whiteSpace, int height) {
		this.strip = strip;
		this.charWidths = charWidths;
		this.whiteSpace = whiteSpace;
		this.height = height;
		this.glyphX = new int[charWidths.length];

		for (int i = 1; i < charWidths.length; ++i) {
			this.glyphX[i] = this.glyphX[i - 1] + charWidths[i - 1];
		}
	}

	public final int getHeight() {
		return this.height;
	}

	/**
	 * Draws one line, left at x or centred on x.
	 */
	public final void drawText(Graphics g, String text, int x, int y, boolean leftAligned) {
		drawStringAligned(g, text, x, y, leftAligned ? -1 : 0, false);
	}

	/**
	 * Draws one line left at x (align -1), centred on x (0) or right at x (1). The last argument is
	 * not used.
	 */
	public final void drawStringAligned(Graphics g, String text, int x, int y, int align, boolean unused) {
		// Shifts x by 0, half or all of the text's width for align -1, 0 and 1. For a 12 px text
		// at x = 20 the text starts at 20, 14 and 8. Centring an odd width rounds down.
		x -= (align + 1) * stringWidth(text) / 2;

		for (int i = 0; i < text.length(); ++i) {
			int code = text.charAt(i) - 33;
			int width = charWidth(text.charAt(i));
			// Space and codes below 33 are never drawn. A code past the table has width 0, so the
			// glyphX index stays in range.
			if (code >= 0 && width > 0) {
				g.drawRegion(this.strip, this.glyphX[code], 0, width, this.strip.getHeight(), Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
			}

			x += width;
		}
	}

	final int stringWidth(String text) {
		int width = 0;

		for (int i = 0; i < text.length(); ++i) {
			width += charWidth(text.charAt(i));
		}

		return width;
	}

	private int charWidth(char c) {
		if (c == ' ') {
			return this.whiteSpace;
		}

		int code = c - 33;
		// A code below 33, other than space, or past the table is 0 wide. It is neither drawn nor
		// moves x.
		return code >= 0 && code < this.charWidths.length ? this.charWidths[code] : 0;
	}
}
