/*
 * Drives the splash screen and the menu through the running MIDlet, and checks their fields and
 * pixels of the off-screen image. The constants are the colours the tests expect for the logo, the
 * text, the menu buttons and the rules scroll thumb. Pixel checks are polled with waitFor, because
 * painting comes after the key or timer tick.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.util.Vector;

import org.junit.Test;

/**
 * The splash screen and the menu, through the MIDlet as MicroEmulator runs it.
 */
public class MenuTest {
	private static final int LOGO = 0x8b0000, TEXT = 0x808080, BUTTON = 0x27385d, SCROLL_THUMB = 4796451;

	@Test
	public void splashShowsTheLogoAndGivesWayToTheMenuAfterSplashDuration() throws Exception {
		long begin = System.currentTimeMillis();
		launch();
		waitFor(() -> "SplashScreen".equals(screenName()) && get(display(), "buffer") != null && pixel(88, 110) == LOGO);
		waitFor(() -> "MenuScreen".equals(screenName()));
		// The menu must not appear before 2000 ms have passed since launch.
		assertTrue(System.currentTimeMillis() - begin >= 2000);
	}

	@Test
	public void upAndDownMoveTheBlinkingSelectionAndWrap() throws Exception {
		start();
		Object menu = screen();
		keys(UP);
		// UP from the first of the five items wraps to the last.
		assertEquals(4, getInt(menu, "selectedIndex"));
		keys(DOWN, DOWN);
		assertEquals(1, getInt(menu, "selectedIndex"));
		waitFor(() -> pixel(30, 62) == BUTTON && pixel(30, 88) != BUTTON);
		int blink = pixel(30, 88);
		// The selected button at y = 88 is drawn in a colour other than the button colour, and
		// that colour changes between frames.
		waitFor(() -> pixel(30, 88) != blink && pixel(30, 88) != BUTTON);
	}

	@Test
	public void highScoresShowTheDefaultTableAndAKeyReturnsWithHighScoresSelected() throws Exception {
		start();
		Object menu = screen();
		keys(DOWN, FIRE);
		assertEquals(1, getInt(menu, "state"));
		Object assets = get(menu, "assets");
		assertArrayEquals(new String[] { "Alex", "Sam", "Jordan", "Riley", "Morgan", "Casey", "Taylor", "Jamie", "Drew", "Quinn" }, (String[]) get(assets, "highScoreNames"));
		assertArrayEquals(new int[] { 83575, 22800, 12725, 10600, 6200, 3740, 2540, 1220, 800, 400 }, (int[]) get(assets, "highScores"));
		waitFor(() -> pixel(26, 51) == TEXT && pixel(26, 141) == TEXT);
		keys(RIGHT);
		assertEquals(0, getInt(menu, "state"));
		assertEquals(1, getInt(menu, "selectedIndex"));
	}

	@Test
	public void aboutShowsTheAboutText() throws Exception {
		start();
		Object menu = screen();
		keys(DOWN, DOWN, FIRE);
		assertEquals(2, getInt(menu, "state"));
		assertTrue(((String) get(get(menu, "assets"), "aboutText")).startsWith("Roulette on a single-zero table.\nYour bank"));
		waitFor(() -> rowHas(96, TEXT) && rowHas(106, TEXT));
	}

	@Test
	public void rulesScrollDownToTheLastLineAndBackUpWithTheBar() throws Exception {
		start();
		Object menu = screen();
		keys(UP, UP, FIRE);
		assertEquals(3, getInt(menu, "state"));
		Object assets = get(menu, "assets");
		Object font = get(assets, "fontTextBoldSelected");
		int lineHeight = (Integer) call(font, "getHeight");
		// Wrapped at 176 - 30 px, the rules text is taller than the 100 px view, so it has to
		// scroll.
		Vector<?> lines = (Vector<?>) call(display(), "wrapText", get(assets, "rulesText"), font, 176 - 30);
		assertTrue(lines.size() * lineHeight > 100);
		waitFor(() -> pixel(168, 92) == SCROLL_THUMB);

		int offset;
		// DOWN is pressed until the offset stops changing; at that point the last line must still
		// lie inside the view from 90 to 190.
		do {
			offset = getInt(menu, "scrollOffset");
			keys(DOWN);
		} while (getInt(menu, "scrollOffset") != offset);
		int lastLineTop = 90 + offset + (lines.size() - 1) * lineHeight;
		assertTrue(lastLineTop >= 90 && lastLineTop + lineHeight <= 190);
		waitFor(() -> pixel(168, 92) != SCROLL_THUMB && pixel(168, 187) == SCROLL_THUMB);

		do {
			keys(UP);
		} while (getInt(menu, "scrollOffset") != 0);
		waitFor(() -> pixel(168, 92) == SCROLL_THUMB && pixel(168, 187) != SCROLL_THUMB);
	}

	@Test
	public void exitAsksAndNoKeepsTheMenuWhileYesEndsTheGame() throws Exception {
		start();
		Object menu = screen();
		keys(UP, FIRE);
		assertTrue((Boolean) get(menu, "confirming"));
		// DOWN moves to NO, which closes the question and keeps the menu; FIRE then asks again,
		// and the second FIRE answers YES.
		keys(DOWN, FIRE);
		assertFalse((Boolean) get(menu, "confirming"));
		assertEquals("MenuScreen", screenName());
		keys(FIRE, FIRE);
		waitFor(Phone::ended);
	}

	@Test
	public void theSoftKeyOnTheListEndsTheGameAtOnce() throws Exception {
		start();
		keys(SOFT);
		waitFor(Phone::ended);
	}

	/**
	 * Whether any pixel across the 176 px width of row y has the colour.
	 */
	private static boolean rowHas(int y, int colour) {
		for (int x = 0; x < 176; ++x) {
			if (pixel(x, y) == colour) {
				return true;
			}
		}
		return false;
	}
}
