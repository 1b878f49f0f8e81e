package engine;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A screen of the game. The GameDisplay shows one at a time and hands it keys, timer ticks and
 * paints.
 */
public interface GameScreen {
	/**
	 * Takes a key code as GameDisplay.keyPressed hands it on, and returns true to be repainted.
	 */
	boolean handleKey(int key);

	/**
	 * Called when the screen becomes current, before refresh. A screen may load its images here.
	 */
	void onShow(GameDisplay d) throws IOException;

	/**
	 * Called each time the screen becomes current, after onShow.
	 */
	void refresh();

	/**
	 * Called each time the display is shown, as after a call.
	 */
	void onResume();

	/**
	 * Draws into the display's off-screen image, which keeps its content from frame to frame.
	 */
	void paint(Graphics g);

	/**
	 * A tick of the timer scheduled for this screen, while it is current. Returns true to be
	 * repainted.
	 */
	boolean update(int data);
}
