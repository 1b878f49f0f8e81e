/*
 * Tests the font and display rules that the screens depend on, with a font built in code rather
 * than loaded. The strip is filled in one colour, with the glyph of 'b' in another, so reading
 * pixels back shows where each glyph was taken from and where it was drawn. Key handling is
 * checked by calling the display's protected keyPressed through reflection, with a screen that
 * records each code it receives.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import engine.BitmapFont;
import engine.GameDisplay;
import engine.GameScreen;

/**
 * The rules of the engine that the screens rest on: wrapping, alignment and key codes.
 */
public class EngineTest {
	private static final int GLYPH = 0x0000ff, B_GLYPH = 0xff0000;

	private static BitmapFont font;

	@BeforeClass
	public static void startPhone() throws Exception {
		Phone.launch();
		// a strip for the codes 33 ('!') to 122 ('z'), each 6 px wide, with the glyph of 'b' in red
		Image strip = Image.createImage(540, 8);
		Graphics g = strip.getGraphics();
		g.setColor(GLYPH);
		g.fillRect(0, 0, 540, 8);
		g.setColor(B_GLYPH);
		g.fillRect(('b' - 33) * 6, 0, 6, 8);
		int[] widths = new int[90];
		Arrays.fill(widths, 6);
		font = new BitmapFont(strip, widths, 4, 10);
	}

	@Test
	public void wrapTextBreaksAtNewLinesAndBetweenWordsToFitTheWidth() {
		// Each glyph is 6 wide and a space 4, so "aaa bbb ccc" is 62 and breaks before "ccc". The
		// blank line between the two '\n' stays as "", and "dddddddddd" (60) stands alone although
		// it is wider than 46.
		assertEquals(Arrays.asList("aaa bbb", "ccc", "", "dddddddddd", "e"), GameDisplay.wrapText("aaa bbb ccc\n\ndddddddddd e", font, 46));
		// "aaa bbb" is 18 + 4 + 18 = 40, so it fits at 40 and breaks at 39.
		assertEquals(Arrays.asList("aaa bbb"), GameDisplay.wrapText("aaa bbb", font, 40));
		assertEquals(Arrays.asList("aaa", "bbb"), GameDisplay.wrapText("aaa bbb", font, 39));
	}

	@Test
	public void textIsDrawnLeftCentredOrRightAtXWithEachGlyphFromItsPlaceInTheStrip() {
		assertEquals("left", 20, drawnFrom(-1));
		// "ab" is 12 wide. Centred, x moves back by (0 + 1) * 12 / 2 = 6; right-aligned, by 2 * 12
		// / 2 = 12.
		assertEquals("centred", 14, drawnFrom(0));
		assertEquals("right", 8, drawnFrom(1));
	}

	/**
	 * Draws "ab" at x = 20 and returns where its 12 px start, after checking its two glyphs.
	 */
	private static int drawnFrom(int align) {
		Image image = Image.createImage(40, 10);
		font.drawStringAligned(image.getGraphics(), "ab", 20, 0, align, false);
		int[] row = new int[40];
		image.getRGB(row, 0, 40, 0, 0, 40, 1);
		int start = 0;
		// The first pixel in the glyph colour marks where 'a' starts; the rest of the row must
		// stay white, the colour a new mutable image starts with.
		while ((row[start] & 0xffffff) != GLYPH) {
			++start;
		}
		for (int x = 0; x < 40; ++x) {
			int expected = x >= start && x < start + 6 ? GLYPH : x >= start + 6 && x < start + 12 ? B_GLYPH : 0xffffff;
			assertEquals("x = " + x, expected, row[x] & 0xffffff);
		}
		return start;
	}

	@Test
	public void keysReachTheScreenAsTheGameCodes() throws Exception {
		final List<Integer> received = new ArrayList<Integer>();
		GameDisplay display = new GameDisplay(null);
		display.setScreen(new GameScreen() {
			public boolean handleKey(int data) {
				received.add(data);
				return false;
			}

			public void onShow(GameDisplay d) {
			}

			public void refresh() {
			}

			public void onResume() {
			}

			public void paint(Graphics g) {
			}

			public boolean update(int data) {
				return false;
			}
		});
		Method keyPressed = GameDisplay.class.getDeclaredMethod("keyPressed", int.class);
		keyPressed.setAccessible(true);
		for (int code : new int[] { Phone.LEFT, Phone.DOWN, Phone.FIRE, Phone.RIGHT, Phone.UP, -6, -7, 48, 50, 57, Phone.CLEAR, '#' }) {
			keyPressed.invoke(display, code);
		}
		// Both soft keys become -85, and digits and '#' reach the screen as they are.
		assertEquals(Arrays.asList(-80, -81, -82, -83, -84, -85, -85, 48, 50, 57, -8, 35), received);
	}
}
