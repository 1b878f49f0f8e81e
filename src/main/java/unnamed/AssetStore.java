/*
 * Loads the fonts, images and texts the game draws from, using a list of "key=value" config lines
 * for font metrics and texts, and restores the high-score table and player funds from two record
 * stores. The constructor fills ten parallel name and score entries. If the saved table is missing
 * or malformed, it deletes that store and uses a built-in table instead. addHighScore and the
 * static saveFunds delete their store and write it again from scratch each time. Lists in both
 * config and storage use character 172 as separator and are parsed by splitList and parseIntList.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import engine.BitmapFont;
import engine.GameDisplay;

public final class AssetStore {

	/**
	 * Parallel to highScoreNames; after the constructor both hold exactly ten entries, whether
	 * read from storage or taken from the defaults.
	 */
	int highScores[];

	String[] highScoreNames;

	/**
	 * Fixed layout size of 176 by 204 that MenuScreen centres and sizes its drawing against,
	 * independent of the real display size.
	 */
	final int width;
	final int height;
	/**
	 * Amount read from the funds store; stays at the int default of 0 when that store is missing
	 * or its record does not parse.
	 */
	int funds;
	Image spinImage1, spinImage2;
	Image tableBackground;
	Image pointerImage;
	Image buttonSelectedImage;
	Image tableSpinBlackImage;
	Image tableSpinRedImage;
	Image tableSpinGreenImage;
	Image mainHeaderImage;
	Image mainFooterImage;
	Image spinBackgroundImage;

	Image buttons2Image;
	Image buttons1Image;
	Image buttons0Image;
	Image logoImage;

	final BitmapFont fontText;
	final BitmapFont fontTextBold;
	final BitmapFont fontTextBoldSelected;
	final BitmapFont fontButton;
	final BitmapFont fontContentBold;


	String aboutText, rulesText;

	Image chip5Image;
	Image chip5SmallImage;

	Image chip10Image;
	Image chip10SmallImage;

	Image chip25Image;
	Image chip25SmallImage;

	Image chip50Image;
	Image chip50SmallImage;

	Image chip100Image;
	Image chip100SmallImage;

	public AssetStore(GameDisplay engine, Vector items) throws IOException {
		this.width = 176;
		this.height = 204;
		// Each font id must exist in items, or findConfigValue throws and construction fails.
		this.fontText = loadFont("fontText", items);
		loadFont("fontBonus", items);
		this.fontTextBold = loadFont("fontTextBold", items);
		// The button font is the same object as the bold text font.
		this.fontButton = this.fontTextBold;
		this.fontTextBoldSelected = loadFont("fontTextBoldSelected", items);
		loadFont("fontContent", items);
		this.fontContentBold = loadFont("fontContentBold", items);
		this.spinImage1 = Image.createImage("/table_spin1.png");
		this.spinImage2 = Image.createImage("/table_spin2.png");
		this.tableBackground = Image.createImage("/bg_table.png");
		this.pointerImage = Image.createImage("/pointer.png");
		this.chip5Image = Image.createImage("/chip_5.png");
		this.chip5SmallImage = Image.createImage("/chip_5_sml.png");
		this.chip10Image = Image.createImage("/chip_10.png");
		this.chip10SmallImage = Image.createImage("/chip_10_sml.png");
		this.chip25Image = Image.createImage("/chip_25.png");
		this.chip25SmallImage = Image.createImage("/chip_25_sml.png");
		this.chip50Image = Image.createImage("/chip_50.png");
		this.chip50SmallImage = Image.createImage("/chip_50_sml.png");
		this.chip100Image = Image.createImage("/chip_100.png");
		this.chip100SmallImage = Image.createImage("/chip_100_sml.png");
		this.buttonSelectedImage = Image.createImage("/button_selected.png");
		this.tableSpinBlackImage = Image.createImage("/table_spin_black.png");
		this.tableSpinRedImage = Image.createImage("/table_spin_red.png");
		this.tableSpinGreenImage = Image.createImage("/table_spin_green.png");
		this.mainHeaderImage = Image.createImage("/main_header.png");
		this.mainFooterImage = Image.createImage("/main_footer.png");
		this.spinBackgroundImage = Image.createImage("/bg_spin.png");
		this.buttons2Image = Image.createImage("/buttons_2.png");
		this.buttons1Image = Image.createImage("/buttons_1.png");
		this.buttons0Image = Image.createImage("/buttons_0.png");
		logoImage = Image.createImage("/logo.png");
		this.aboutText = findConfigValue("about", items);
		this.rulesText = findConfigValue("rules", items);
		System.gc();
		RecordStore store = null;

		// high score table: record 1 holds the names, record 2 the scores
		try {
			// Passing false means a missing store throws instead of being created, which sends
			// control to the built-in table.
			store = RecordStore.openRecordStore("brightAI.whivroulette.pref", false);
			byte[] data = store.getRecord(1);
			this.highScoreNames = splitList(new String(data, 0, data.length));
			data = store.getRecord(2);
			this.highScores = parseIntList(new String(data, 0, data.length));
			// A record with any other count is handled like a missing record.
			if (this.highScoreNames.length != 10 || this.highScores.length != 10) {
				throw new Exception();
			}

			store.closeRecordStore();
		} catch (Exception e) {
			try {
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (Exception e2) {
			}

			try {
				RecordStore.deleteRecordStore("brightAI.whivroulette.pref");
			} catch (Exception e2) {
			}

			this.highScoreNames = splitList("Alex\u00acSam\u00acJordan\u00acRiley\u00acMorgan\u00acCasey\u00acTaylor\u00acJamie\u00acDrew\u00acQuinn");
			this.highScores = parseIntList("83575\u00ac22800\u00ac12725\u00ac10600\u00ac6200\u00ac3740\u00ac2540\u00ac1220\u00ac800\u00ac400");
		}

		try {
			// Record 1 holds the funds as decimal text, for example "1500".
			store = RecordStore.openRecordStore("brightAI.whivroulette.fund", false);
			byte[] data = store.getRecord(1);
			this.funds = Integer.parseInt(new String(data, 0, data.length));
			store.closeRecordStore();
			System.out.println("successfully read " + this.funds);
		} catch (Exception e) {
			try {
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (Exception e2) {
			}

			try {
				RecordStore.deleteRecordStore("brightAI.whivroulette.fund");
			} catch (Exception e2) {
			}
		}

		System.out.println("AssetStore: loaded assets");
	}

	/**
	 * Deleting first means the store is recreated empty, so the single addRecord lands as record
	 * 1, the id the constructor reads. Failures are swallowed after the store is closed if it was
	 * opened.
	 */
	public static void saveFunds(int funds) {
		RecordStore store = null;

		try {
			RecordStore.deleteRecordStore("brightAI.whivroulette.fund");
		} catch (Exception e) {
		}

		try {
			store = RecordStore.openRecordStore("brightAI.whivroulette.fund", true);
			byte[] data = String.valueOf(funds).getBytes();
			store.addRecord(data, 0, data.length);
			store.closeRecordStore();
			System.out.println("successfully wrote " + funds);
		} catch (Exception e) {
			try {
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (Exception e2) {
			}

		}
	}

	/**
	 * Assumes a descending table. A score equal to an entry goes below it, and a score not above the
	 * last entry is dropped. Both records are rewritten in a fresh store so names land in record 1
	 * and scores in record 2.
	 */
	public final void addHighScore(int score, String name) {
		int i;
		// shift lower entries down and insert the new score in its place
		for (i = this.highScores.length - 1; i >= -1; --i) {
			if (i > 0 && score > this.highScores[i]) {
				this.highScores[i] = this.highScores[i - 1];
				this.highScoreNames[i] = this.highScoreNames[i - 1];
			} else if (i == -1 || score <= this.highScores[i]) {
				if (i + 1 < this.highScores.length) {
					this.highScores[i + 1] = score;
					this.highScoreNames[i + 1] = name;
				}
				break;
			}
		}

		RecordStore store = null;

		try {
			// Recreating the store keeps the record ids at 1 for names and 2 for scores, the order
			// the constructor reads them in.
			RecordStore.deleteRecordStore("brightAI.whivroulette.pref");
		} catch (Exception e) {
		}

		try {
			store = RecordStore.openRecordStore("brightAI.whivroulette.pref", true);
			String line = "";

			for (i = 0; i < this.highScoreNames.length; ++i) {
				line = line + (i == 0 ? "" : "\u00ac") + this.highScoreNames[i];
			}

			byte[] data = line.getBytes();
			store.addRecord(data, 0, data.length);
			line = "";

			for (i = 0; i < this.highScores.length; ++i) {
				line = line + (i == 0 ? "" : "\u00ac") + this.highScores[i];
			}

			data = line.getBytes();
			store.addRecord(data, 0, data.length);
			store.closeRecordStore();
		} catch (Exception e) {
			try {
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (Exception e2) {
			}

		}
	}

	/**
	 * The config entry for id is an image file and a key prefix joined by character 172. The keys
	 * prefix+"Chars", "Widths", "WhiteSpace" and an optional "Height" give the characters, their
	 * widths in the same order, the whiteSpace value and the line height.
	 */
	private static BitmapFont loadFont(String id, Vector items) throws IOException {
		String[] parts = splitList(findConfigValue(id, items));

		Image image = Image.createImage("/" + parts[0]);
		String chars = findConfigValue(parts[1] + "Chars", items);
		int[] widths = parseIntList(findConfigValue(parts[1] + "Widths", items));
		int whiteSpace = Integer.parseInt(findConfigValue(parts[1] + "WhiteSpace", items));
		// widths are indexed by character code minus 33
		int[] charWidths = new int[(256 + chars.charAt(chars.length() - 1)) % 256];

		int fontHeight;
		// A missing Height key makes findConfigValue throw, and a bad number throws too; either
		// way the image height is used.
		try {
			fontHeight = Integer.parseInt(findConfigValue(parts[1] + "Height", items));
		} catch (Exception e) {
			fontHeight = image.getHeight();
		}

		// The table length equals the code of the last character in chars (mod 256), so chars must
		// end with its highest code. For example, chars ending in 'z' give 122 slots, and 'A'
		// lands in slot 32.
		for (int i = 0; i < chars.length(); ++i) {
			charWidths[chars.charAt(i) - 33] = widths[i];
		}

		return new BitmapFont(image, charWidths, whiteSpace, fontHeight);
	}

	/**
	 * Counts separators to size the array, then parses each field: 5, 10 and 25 joined by
	 * character 172 give {5, 10, 25}. An empty or non-numeric field throws NumberFormatException.
	 */
	private static int[] parseIntList(String value) {
		int start = 0;
		int count = 1;

		int i;
		for (i = 0; i < value.length(); ++i) {
			if (value.charAt(i) == 172) {
				++count;
			}
		}

		int[] result = new int[count];

		for (i = 0; i < count - 1; ++i) {
			result[i] = Integer.parseInt(value.substring(start, value.indexOf("\u00ac", start)));
			start = value.indexOf("\u00ac", start) + 1;
		}

		result[count - 1] = Integer.parseInt(value.substring(start));
		return result;
	}

	// splits a list separated by character 172
	public static String[] splitList(String listStr) {
		// A trailing separator yields a final empty string, and an empty input yields a single
		// empty string.
		int count = 1;

		// indexOf returns -1 when no separator remains, which makes pos 0 and ends the counting
		// loop.
		for (int pos = 0; (pos = listStr.indexOf(172, pos) + 1) > 0; ++count) {
		}

		String[] parts = new String[count];
		int start = 0;

		for (int i = 0; i < count - 1; ++i) {
			parts[i] = listStr.substring(start, listStr.indexOf(172, start));
			start = listStr.indexOf(172, start) + 1;
		}

		parts[count - 1] = listStr.substring(start);
		return parts;
	}

	// returns the value of the last "id=value" line with the given id
	static String findConfigValue(String id, Vector items) {
		// The "=" is part of the prefix, so an id does not match a longer key that starts with it:
		// "fontText" does not match "fontTextBold=".
		id = id + "=";

		for (int i = items.size() - 1; i >= 0; --i) {
			String line = (String) items.elementAt(i);
			if (line.startsWith(id)) {
				return line.substring(id.length());
			}
		}

		// loadFont catches this for the optional Height key and falls back to the image height.
		throw new RuntimeException("Unable to find " + id);
	}

	/**
	 * Inserts a comma every three digits counting from the right; 1234567 becomes "1,234,567",
	 * with i taking 4 and then 1.
	 */
	static String formatMoney(int value) {
		String s = "" + value;

		for (int i = s.length() - 3; i > 0; i -= 3) {
			s = s.substring(0, i) + "," + s.substring(i);
		}

		return s;
	}
}
