/*
 * Plays a game that ends with a bank above the table's lowest score, then types a name on the
 * keypad or leaves with the soft key. The multi-tap rules are checked on a TextInput on its own.
 * The table's insertion rule is checked by calling addHighScore on a default table and comparing
 * the result entry by entry.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static unnamed.Phone.*;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

import engine.TextInput;

/**
 * Entering a name for the high score table: through the game as the MIDlet runs it, and the rules
 * of the keypad and of the table.
 */
public class HighScoreTest {
	private static final int NAME_ENTRY = 14;
	private static final String[] NAMES = { "Alex", "Sam", "Jordan", "Riley", "Morgan", "Casey", "Taylor", "Jamie", "Drew", "Quinn" };
	private static final int[] SCORES = { 83575, 22800, 12725, 10600, 6200, 3740, 2540, 1220, 800, 400 };

	private Object game;

	@Before
	public void startWithDefaultTable() throws Exception {
		clearStores();
		start();
		game = get(screen(), "gameScreen");
	}

	@Test
	public void aNameTypedOnTheKeypadEntersTheTableAtItsRank() throws Exception {
		winAndLeave();
		keys(FIRE);
		assertEquals("an empty name stays", NAME_ENTRY, getInt(game, "state"));
		// A lone space from key 0 counts as blank too.
		keys('0', FIRE);
		assertEquals("a blank name stays", NAME_ENTRY, getInt(game, "state"));
		// CLEAR removes the space. '6' is a new key after '5', so it adds m, and two more taps
		// within a second turn it into n and then o.
		keys(CLEAR, '5');
		assertEquals("j", name());
		keys('6');
		assertEquals("jm", name());
		keys('6', '6');
		assertEquals("jo", name());
		keys(FIRE);
		assertEquals("MenuScreen", screenName());

		start();
		keys(DOWN, FIRE);
		Object assets = get(screen(), "assets");
		assertEquals("jo", ((String[]) get(assets, "highScoreNames"))[9]);
		// 550 beats only the last entry, 400, so it takes rank 9.
		assertEquals(550, ((int[]) get(assets, "highScores"))[9]);
	}

	@Test
	public void theSoftKeyLeavesNameEntryWithTheBankSavedAndTheTableUnchanged() throws Exception {
		winAndLeave();
		keys('5', SOFT);
		assertEquals("MenuScreen", screenName());
		Object assets = get(screen(), "assets");
		assertArrayEquals(NAMES, (String[]) get(assets, "highScoreNames"));
		assertEquals("550", savedBank());
	}

	/**
	 * NEW GAME, 10 on 16, which the wheel draws, then Exit and YES: the bank of 550 beats the
	 * table's lowest score.
	 */
	private void winAndLeave() throws Exception {
		set(game, "r", new Random() {
			public int nextInt() {
				return 16;
			}
		});
		// Chip 1 (10) goes on 16, and a single number pays 36 × 10 = 360, so the bank becomes 200
		// - 10 + 360 = 550.
		keys(FIRE, RIGHT, FIRE, UP, UP, LEFT, FIRE, DOWN, DOWN, DOWN, DOWN, FIRE);
		waitFor(() -> getInt(game, "state") == 2);
		assertEquals(550, getInt(game, "credits"));
		// FIRE leaves the result, SOFT opens the exit dialog and FIRE answers YES, which asks for
		// a name because 550 beats 400.
		keys(FIRE, SOFT, FIRE);
		assertEquals(NAME_ENTRY, getInt(game, "state"));
		waitFor(() -> pixel(80, 160) == 0x333388);
	}

	private String name() throws Exception {
		return (String) call(get(game, "name"), "getText");
	}

	@Test
	public void theKeypadCyclesADigitsLettersStartsANewLetterAfterAnotherKeyOrAPauseAndClears() throws Exception {
		TextInput input = new TextInput(null, 180, 20, false);
		type(input, '2', '2', '2');
		assertEquals("c", input.getText());
		// A fourth tap of 2 wraps back to a; 3 is another key, so it starts a new letter.
		type(input, '2', '3', '3');
		assertEquals("ae", input.getText());
		Thread.sleep(1100);
		type(input, '3');
		assertEquals("aed", input.getText());
		// CLEAR takes off d, so the next 3 starts afresh. Key 1 has no letters and adds nothing, 0
		// adds a space, and four taps of 7 end on s.
		type(input, CLEAR, '3', '0', '1', '7', '7', '7', '7');
		assertEquals("aed s", input.getText());
		input.setText("");
		type(input, CLEAR, '3');
		assertEquals("d", input.getText());
	}

	private static void type(TextInput input, int... keys) {
		for (int key : keys) {
			input.keyPressed(key);
		}
	}

	@Test
	public void addHighScorePutsAScoreAtItsRank() throws Exception {
		Object assets = get(game, "assets");
		assertEquals("above the first", 0, rankOf(assets, 90000));
		assertEquals("between two", 5, rankOf(assets, 5000));
		// A score equal to one in the table goes below it, and one equal to the last entry is
		// dropped.
		assertEquals("equal to one, below it", 5, rankOf(assets, 6200));
		assertEquals("just above the last", 9, rankOf(assets, 401));
		assertEquals("equal to the last, dropped", -1, rankOf(assets, 400));
	}

	/**
	 * Adds the score to the default table, checks that the table is shifted around it, and returns
	 * its rank, or -1 where the table is left as it was.
	 */
	private static int rankOf(Object assets, int score) throws Exception {
		set(assets, "highScores", SCORES.clone());
		set(assets, "highScoreNames", NAMES.clone());
		call(assets, "addHighScore", score, "New");
		int[] scores = (int[]) get(assets, "highScores");
		String[] names = (String[]) get(assets, "highScoreNames");
		int rank = java.util.Arrays.asList(names).indexOf("New");
		for (int i = 0; i < 10; ++i) {
			// from is the default index expected at i: the same index above the rank, the new
			// score at the rank, and one less below it, so the old last entry falls off.
			int from = rank < 0 || i < rank ? i : i == rank ? -1 : i - 1;
			assertEquals(from < 0 ? score : SCORES[from], scores[i]);
			assertEquals(from < 0 ? "New" : NAMES[from], names[i]);
		}
		return rank;
	}
}
