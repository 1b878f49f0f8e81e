/*
 * Plays the roulette game through keys, as the MIDlet receives them, and checks its fields by name
 * after each step. Each test starts from cleared stores, at a new game of 200 credits in chip
 * selection. Where the outcome of a spin matters, the game's Random is replaced so that the wheel
 * lands on a chosen number. assertPays instead drives update by hand under the display's lock, so
 * that timer ticks cannot step in.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * The roulette game, from NEW GAME on, through the MIDlet as MicroEmulator runs it. The wheel is
 * handed a number to draw where a test needs one.
 */
public class GameTest {
	/**
	 * The values of the game's state field that the tests expect in each phase.
	 */
	static final int BETTING = 0, SPINNING = 1, SPUN = 2, FINISHING = 3, GAME_OVER = 10, SELECTING_CHIP = 12, CHOOSING = 13;
	static final int[] RED = { 1, 3, 5, 7, 9, 12, 14, 16, 18, 19, 21, 23, 25, 27, 30, 32, 34, 36 };

	private Object game;

	@Before
	public void newGame() throws Exception {
		clearStores();
		start();
		game = get(screen(), "gameScreen");
		assertEquals("NEW GAME", ((String[]) get(screen(), "items"))[0]);
		keys(FIRE);
		assertSame(game, screen());
		assertEquals(SELECTING_CHIP, state());
		assertEquals(200, getInt(game, "credits"));
	}

	@Test
	public void theBankIsSavedAfterEachSpinAndReadBackAtTheNextStart() throws Exception {
		// FIRE picks chip 0 (5 credits), FIRE puts it on the red spot where the cursor starts, and
		// two DOWNs reach the footer with Spin highlighted. Red 1 pays 2 × 5 = 10, so the bank
		// becomes 200 - 5 + 10 = 205.
		keys(FIRE, FIRE, DOWN, DOWN);
		spin(1);
		assertEquals(205, getInt(game, "credits"));
		assertEquals("205", savedBank());

		start();
		assertEquals("PLAY GAME", ((String[]) get(screen(), "items"))[0]);
		game = get(screen(), "gameScreen");
		keys(FIRE);
		assertEquals(205, getInt(game, "credits"));
	}

	@Test
	public void leftAndRightPickAmongTheChipsThatTheFreeBankCanPayForAndWrap() throws Exception {
		keys(LEFT);
		assertEquals(4, getInt(game, "chip"));
		keys(RIGHT);
		assertEquals(0, getInt(game, "chip"));
		keys(RIGHT, RIGHT, RIGHT, FIRE, FIRE, FIRE, FIRE, DOWN);
		// Three FIREs with chip 3 make 150, so chip 3 is worth 50. The free bank of 50 then no
		// longer covers chip 4, so LEFT ends on 3 and RIGHT wraps from 3 to 0.
		assertEquals(150, getInt(game, "stake"));
		keys(LEFT);
		assertEquals(3, getInt(game, "chip"));
		keys(RIGHT);
		assertEquals(0, getInt(game, "chip"));
	}

	@Test
	public void fireLowersTheChipWhenTheFreeBankCanNoLongerPayForIt() throws Exception {
		keys(RIGHT, RIGHT, FIRE, FIRE, DOWN, LEFT, FIRE, FIRE);
		// With 125 staked and 75 free, chip 3 (50) still fits. FIRE places it, leaving 25 free, so
		// the chip drops to 2; the next FIRE places those 25, which brings red to 200 and moves
		// the game to the footer.
		assertEquals(125, getInt(game, "stake"));
		assertEquals(3, getInt(game, "chip"));
		keys(FIRE);
		assertEquals(2, getInt(game, "chip"));
		keys(FIRE);
		assertEquals(200, stakeOn(get(game, "redSpot")));
		assertEquals(CHOOSING, state());
	}

	@Test
	public void theCursorReachesEverySpotOfTheTableAndFireBetsThere() throws Exception {
		keys(FIRE);
		assertSame(get(game, "redSpot"), get(game, "cursor"));
		Set<Object> reached = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
		// These moves bring the cursor to the left end of a grid row. The loop then snakes right
		// and left through all 6 rows of 23 spots, and LEFT from the left end of the last row
		// lands on zero.
		move(reached, LEFT, LEFT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, UP, LEFT, LEFT, UP, UP, UP, UP, UP, UP, LEFT, LEFT, LEFT);
		for (int y = 0; y < 6; ++y) {
			for (int x = 0; x < 22; ++x) {
				move(reached, y % 2 == 0 ? RIGHT : LEFT);
			}
			move(reached, y < 5 ? DOWN : LEFT);
		}
		assertSame(get(game, "zeroSpot"), get(game, "cursor"));
		move(reached, RIGHT, DOWN);
		assertSame(spot(0, 1), get(game, "cursor"));
		move(reached, LEFT, LEFT, UP, DOWN, DOWN);
		// The 23 by 6 grid of spots[x][y], plus the 13 zero and outside spots, gives 151 distinct
		// spots.
		assertEquals(23 * 6 + 13, reached.size());

		keys(FIRE);
		assertEquals(5, stakeOn(get(game, "columnOneSpot")));
		assertEquals(5, getInt(game, "stake"));
	}

	@Test
	public void downFromTheBottomRowAndTheFooterButtonsDoWhatTheGameSays() throws Exception {
		keys(FIRE, FIRE, DOWN);
		assertEquals(SELECTING_CHIP, state());
		// A second DOWN opens the footer on Spin (2). The option to its left clears the bets and
		// goes back to chip selection, after which DOWN opens the footer on option 3, the exit
		// dialog.
		keys(DOWN);
		assertEquals(CHOOSING, state());
		assertEquals(2, highlightedOption());
		keys(LEFT, FIRE);
		assertEquals(SELECTING_CHIP, state());
		assertEquals(0, getInt(game, "stake"));
		assertEquals(0, stakeOn(get(game, "redSpot")));
		keys(DOWN);
		assertEquals(3, highlightedOption());
		keys(FIRE);
		assertTrue((Boolean) get(game, "showDialog"));
		keys(DOWN, FIRE, UP);
		assertEquals(SELECTING_CHIP, state());
	}

	@Test
	public void aSpinAnimatesStopsOnANumberPaysAndShowsTheResult() throws Exception {
		keys(FIRE, FIRE, DOWN, DOWN);
		drawNext(1);
		keys(FIRE);
		assertEquals(SPINNING, state());
		// The test expects the pixel at (70, 108) in 0x996633 during the spin, and in 0xcc0000
		// once the result, red 1, is shown.
		waitFor(() -> getInt(game, "spinStep") > 10 && pixel(70, 108) == 0x996633);
		waitFor(() -> state() == FINISHING);
		waitFor(() -> state() == SPUN && pixel(70, 108) == 0xcc0000);
		assertEquals(1, ((Vector<?>) get(game, "recent")).firstElement());
		assertEquals(10, getInt(game, "winnings"));
		assertEquals(205, getInt(game, "credits"));
		keys(FIRE);
		assertEquals(SELECTING_CHIP, state());
		assertEquals(0, getInt(game, "stake"));
		assertEquals(0, stakeOn(get(game, "redSpot")));
	}

	@Test
	public void sameBetPlacesTheLastBetsAgainAfterASpin() throws Exception {
		// This puts 5 on red and, one spot to the right, 5 on black. The number 0 pays neither, so
		// the bank becomes 200 - 10 = 190.
		keys(FIRE, FIRE, RIGHT, FIRE, DOWN, DOWN);
		spin(0);
		assertEquals(190, getInt(game, "credits"));
		keys(FIRE, DOWN, RIGHT, RIGHT);
		assertEquals(1, highlightedOption());
		keys(FIRE);
		assertEquals(10, getInt(game, "stake"));
		assertEquals(5, stakeOn(get(game, "redSpot")));
		assertEquals(5, stakeOn(get(game, "blackSpot")));
		assertEquals(2, ((Vector<?>) get(game, "options")).lastElement());
	}

	@Test
	public void sameBetPlacesNothingWhenTheBankNoLongerCoversTheLastBets() throws Exception {
		// 100 from chip 4 plus 50 from the chip two steps left of it make 150. Losing on 0 leaves
		// 50, which cannot cover the 150 that Same Bet would place again.
		keys(LEFT, FIRE, FIRE, DOWN, LEFT, LEFT, FIRE, FIRE, DOWN, DOWN);
		assertEquals(150, getInt(game, "stake"));
		spin(0);
		assertEquals(50, getInt(game, "credits"));
		keys(FIRE, DOWN, RIGHT, RIGHT, FIRE);
		assertEquals(0, getInt(game, "stake"));
		assertEquals(0, stakeOn(get(game, "redSpot")));
	}

	@Test
	public void aBankOfZeroEndsInGameOverAndNewGameStartsAgainAt200() throws Exception {
		// Chip 4 placed twice puts the whole bank of 200 on red, which takes the game straight to
		// the footer. The number 2 is black, so the bank falls to 0.
		keys(LEFT, FIRE, FIRE, FIRE);
		assertEquals(CHOOSING, state());
		spin(2);
		assertEquals(0, getInt(game, "credits"));
		keys(FIRE);
		assertEquals(GAME_OVER, state());
		keys(FIRE);
		assertEquals("MenuScreen", screenName());
		assertEquals("NEW GAME", ((String[]) get(screen(), "items"))[0]);
		keys(FIRE);
		assertEquals(200, getInt(game, "credits"));
	}

	@Test
	public void theExitDialogOffersYesAndNoInEachStateThatOpensItAndNoReturns() throws Exception {
		// The dialog is opened by the soft key in chip selection, '5' while betting, the footer's
		// exit option, '0' while spinning, the soft key while finishing and '9' on the result.
		noKeepsTheState(SOFT);
		keys(FIRE);
		noKeepsTheState('5');
		keys(FIRE, DOWN, DOWN);
		noKeepsTheState(LEFT, LEFT, FIRE);
		drawNext(1);
		keys(RIGHT, RIGHT, FIRE);
		noKeepsTheState('0');
		waitFor(() -> state() == FINISHING);
		noKeepsTheState(SOFT);
		waitFor(() -> state() == SPUN);
		noKeepsTheState('9');
		keys(SOFT, FIRE);
		assertEquals("MenuScreen", screenName());
	}

	@Test
	public void theSpinPaysEachBetKindOnTheNumbersItCovers() throws Exception {
		int[] black = new int[18];
		for (int c = 1, i = 0; c <= 36; ++c) {
			if (!contains(RED, c)) {
				black[i++] = c;
			}
		}
		assertPays(get(game, "zeroSpot"), 36, 0);
		assertPays(get(game, "redSpot"), 2, RED);
		assertPays(get(game, "blackSpot"), 2, black);
		assertPays(get(game, "oddSpot"), 2, numbers(1, 35, 2));
		assertPays(get(game, "evenSpot"), 2, numbers(2, 36, 2));
		assertPays(get(game, "lowSpot"), 2, numbers(1, 18, 1));
		assertPays(get(game, "highSpot"), 2, numbers(19, 36, 1));
		assertPays(get(game, "dozenOneSpot"), 3, numbers(1, 12, 1));
		assertPays(get(game, "dozenTwoSpot"), 3, numbers(13, 24, 1));
		assertPays(get(game, "dozenThreeSpot"), 3, numbers(25, 36, 1));
		assertPays(get(game, "columnOneSpot"), 3, numbers(1, 34, 3));
		assertPays(get(game, "columnTwoSpot"), 3, numbers(2, 35, 3));
		assertPays(get(game, "columnThreeSpot"), 3, numbers(3, 36, 3));
		// In spots[x][y], even x is a street of three numbers (0 holds 1 to 3, 22 holds 34 to 36)
		// and odd x lies between two streets. Odd y is a row (1 for 3, 6, …; 5 for 1, 4, …), even
		// y lies between two rows, and y = 0 bets a whole street or a line of two. One number pays
		// 36, two pay 18, three 12, four 9 and six 6.
		assertPays(spot(0, 5), 36, 1);
		assertPays(spot(22, 1), 36, 36);
		assertPays(spot(0, 2), 18, 2, 3);
		assertPays(spot(1, 1), 18, 3, 6);
		assertPays(spot(21, 5), 18, 31, 34);
		assertPays(spot(4, 0), 12, 7, 8, 9);
		assertPays(spot(1, 2), 9, 2, 3, 5, 6);
		assertPays(spot(21, 4), 9, 31, 32, 34, 35);
		assertPays(spot(1, 0), 6, numbers(1, 6, 1));
		assertPays(spot(21, 0), 6, numbers(31, 36, 1));
	}

	/**
	 * Spins with 10 on the spot alone, once for each number, and checks that the spin returns times
	 * the stake on the numbers given and nothing on the others.
	 */
	private void assertPays(Object spot, int times, int... wins) throws Exception {
		for (int c = 0; c <= 36; ++c) {
			// Holding the display's lock keeps the timer's ticks out while update is called by
			// hand until the spin leaves SPINNING.
			synchronized (display()) {
				call(game, "clearBets");
				call(spot, "addBet", 10);
				set(game, "stake", 10);
				drawNext(c);
				call(game, "setState", SPINNING);
				while (state() == SPINNING) {
					call(game, "update", 0);
				}
				assertEquals("number " + c, contains(wins, c) ? times * 10 : 0, getInt(game, "winnings"));
			}
		}
	}

	private void noKeepsTheState(int... open) throws Exception {
		int before = state();
		keys(open);
		assertTrue((Boolean) get(game, "showDialog"));
		assertEquals(0, getInt(game, "dialogPosition"));
		keys(DOWN);
		assertEquals(1, getInt(game, "dialogPosition"));
		keys(FIRE);
		assertFalse((Boolean) get(game, "showDialog"));
		assertEquals(before, state());
	}

	/**
	 * Presses the keys, and adds each spot that the cursor lands on.
	 */
	private void move(Set<Object> reached, int... codes) throws Exception {
		for (int code : codes) {
			keys(code);
			assertEquals(BETTING, state());
			reached.add(get(game, "cursor"));
		}
	}

	/**
	 * From the footer with Spin highlighted: spins, with the wheel drawing the number, and waits for
	 * the result.
	 */
	private void spin(int number) throws Exception {
		drawNext(number);
		keys(FIRE);
		waitFor(() -> state() == SPUN);
	}

	/**
	 * Replaces r with a Random whose nextInt always returns the number, which the tests expect the
	 * wheel to draw.
	 */
	private void drawNext(final int number) throws Exception {
		set(game, "r", new Random() {
			public int nextInt() {
				return number;
			}
		});
	}

	private int state() {
		return getInt(game, "state");
	}

	private int highlightedOption() {
		return (Integer) ((Vector<?>) get(game, "options")).elementAt(getInt(game, "highlighted"));
	}

	private Object spot(int x, int y) {
		return ((Object[][]) get(game, "spots"))[x][y];
	}

	private static int stakeOn(Object spot) throws Exception {
		return (Integer) call(spot, "getStake");
	}

	private static int[] numbers(int first, int last, int step) {
		int[] numbers = new int[(last - first) / step + 1];
		for (int i = 0; i < numbers.length; ++i) {
			numbers[i] = first + i * step;
		}
		return numbers;
	}

	private static boolean contains(int[] numbers, int c) {
		for (int n : numbers) {
			if (n == c) {
				return true;
			}
		}
		return false;
	}
}
