package engine;

/**
 * Text entry on a phone keypad, by multi-tap: digits 2 to 9 carry their keypad letters and 0 a
 * space. The same digit pressed again within TAP_TIME ms moves the last letter on to the key's next
 * letter; another key or a pause starts a new letter. The clear key (-8) takes the last letter off.
 * The caller draws the text.
 */
public final class TextInput {
	/**
	 * Indexed by digit - 48. Key 1 has no letters and adds nothing, but it still breaks a tap
	 * cycle.
	 */
	private static final String[] KEY_LETTERS = { " ", "", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz" };

	private static final long TAP_TIME = 1000;

	private final StringBuffer text = new StringBuffer();
	private int lastKey;
	private long lastTime;
	private int tap;

	/**
	 * The caller draws the text in a box of its own, so the font, the size and the last argument
	 * are not used here.
	 */
	public TextInput(BitmapFont font, int width, int height, boolean unused) {
	}

	public final void setText(String text) {
		this.text.setLength(0);
		this.text.append(text);
		// Keeps the next digit from changing the last character of the text set here.
		this.lastKey = 0;
	}

	public final String getText() {
		return this.text.toString();
	}

	public final void keyPressed(int key) {
		long now = System.currentTimeMillis();
		if (key == -8 && this.text.length() > 0) {
			this.text.setLength(this.text.length() - 1);
		} else if (key >= 48 && key <= 57 && KEY_LETTERS[key - 48].length() > 0) {
			String letters = KEY_LETTERS[key - 48];
			if (key == this.lastKey && now - this.lastTime < TAP_TIME) {
				// Wraps round the key's letters: '2' pressed four times quickly gives a, b, c,
				// then a again.
				this.tap = (this.tap + 1) % letters.length();
				this.text.setCharAt(this.text.length() - 1, letters.charAt(this.tap));
			} else {
				this.tap = 0;
				this.text.append(letters.charAt(0));
			}
		}

		// Every key counts as the last key, even clear or an unknown code, so any other key ends a
		// tap cycle.
		this.lastKey = key;
		this.lastTime = now;
	}
}
