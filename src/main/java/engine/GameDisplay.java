package engine;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Full-screen canvas that shows one GameScreen at a time. The screen paints into an off-screen
 * image that keeps its content from frame to frame, which is then copied to the canvas. Paint,
 * keys and timer ticks hold this display's lock.
 */
public final class GameDisplay extends Canvas {
	/**
	 * Size of the view, which the loading screen sets once the canvas is shown.
	 */
	public int viewWidth, viewHeight;

	private final MIDlet midlet;
	private final Timer timer = new Timer();
	private GameScreen screen;
	private Image buffer;
	private Graphics bufferGraphics;

	public GameDisplay(MIDlet midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
	}

	/**
	 * Makes the screen current, calls its onShow and then refresh, and repaints. An image that
	 * onShow cannot load ends in an unchecked error.
	 */
	public final synchronized void setScreen(GameScreen screen) {
		this.screen = screen;
		try {
			screen.onShow(this);
		} catch (IOException e) {
			// onShow's IOException becomes unchecked, and only its toString text survives.
			throw new RuntimeException(e.toString());
		}

		screen.refresh();
		repaint();
	}

	/**
	 * Calls the screen's update every period ms after delay ms, while that screen is current, and
	 * repaints when it returns true.
	 */
	public final void scheduleTimer(final GameScreen target, int delay, int period) {
		this.timer.schedule(new TimerTask() {
			public void run() {
				synchronized (GameDisplay.this) {
					// A task outlives its screen; once another screen is current, its ticks do
					// nothing.
					if (target == GameDisplay.this.screen && target.update(0)) {
						repaint();
					}
				}
			}
		}, delay, period);
	}

	public final void startLoader(LoadTask task) {
		new Thread(task).start();
	}

	/**
	 * Stops the timer and ends the MIDlet.
	 */
	public final void exit() {
		this.timer.cancel();
		this.midlet.notifyDestroyed();
	}

	/**
	 * Hands the screen -80 left, -81 down, -82 fire, -83 right and -84 up for the game actions, and
	 * -85 for the soft keys. Digits and every other code pass unchanged.
	 */
	protected final synchronized void keyPressed(int keyCode) {
		int key = keyCode;
		// The soft keys are tested first, so -6 and -7 give -85 even where the device also maps
		// them to a game action.
		if (keyCode == -6 || keyCode == -7) {
			key = -85;
		} else if (keyCode < 48 || keyCode > 57) {
			switch (getGameAction(keyCode)) {
				case LEFT:
					key = -80;
					break;
				case DOWN:
					key = -81;
					break;
				case FIRE:
					key = -82;
					break;
				case RIGHT:
					key = -83;
					break;
				case UP:
					key = -84;
					break;
				default:
					break;
			}
		}

		// Assumes setScreen has already run. With no screen this throws, and so do paint and
		// showNotify.
		if (this.screen.handleKey(key)) {
			repaint();
		}
	}

	protected final synchronized void paint(Graphics g) {
		// Made on the first paint at the canvas size, and never resized afterwards.
		if (this.buffer == null) {
			this.buffer = Image.createImage(getWidth(), getHeight());
			this.bufferGraphics = this.buffer.getGraphics();
		}

		// each frame starts with the whole view to draw on, whatever clip the last one left
		this.bufferGraphics.setClip(0, 0, getWidth(), getHeight());
		this.screen.paint(this.bufferGraphics);
		g.drawImage(this.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	protected final void showNotify() {
		this.screen.onResume();
	}

	/**
	 * The text's lines: broken at '\n', and between words where a line would be wider than width.
	 * A word wider than width stands on a line of its own.
	 */
	public static Vector wrapText(String text, BitmapFont font, int width) {
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		int start = 0;

		// Runs one step past the end with a made-up '\n', so the last word is flushed. Text ending
		// in '\n' thus gives a trailing "" line, and "" gives [""].
		for (int i = 0; i <= text.length(); ++i) {
			char c = i < text.length() ? text.charAt(i) : '\n';
			if (c == ' ' || c == '\n') {
				String word = text.substring(start, i);
				// The width counts the joining space. With 6 px glyphs and a 4 px space, "aaa bbb"
				// is 18 + 4 + 18 = 40 px: it fits width 40 but not 39.
				if (line.length() > 0 && font.stringWidth(line + " " + word) > width) {
					lines.addElement(line.toString());
					line.setLength(0);
				} else if (line.length() > 0) {
					line.append(' ');
				}

				// A word is added even when it is wider than width alone, so it gets a line of its
				// own.
				line.append(word);
				if (c == '\n') {
					lines.addElement(line.toString());
					line.setLength(0);
				}

				start = i + 1;
			}
		}

		return lines;
	}

	/**
	 * Draws the lines onto the off-screen image one font height apart, each left at x or centred in
	 * x..x+width.
	 */
	public final void drawText(Vector lines, BitmapFont font, int width, int x, int y, boolean leftAligned) {
		for (int i = 0; i < lines.size(); ++i) {
			font.drawText(this.bufferGraphics, (String) lines.elementAt(i), leftAligned ? x : x + width / 2, y + i * font.getHeight(), leftAligned);
		}
	}
}
