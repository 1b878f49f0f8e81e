package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the game's MIDlet in MicroEmulator, as the phone does, and drives it with keys. The MIDlet's
 * objects come from microemu's class loader, so they are read by reflection.
 */
final class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT = -6, CLEAR = -8;

	/**
	 * Starts the MIDlet anew, with the record stores that it left, and waits for the menu.
	 */
	static void start() throws Exception {
		launch();
		waitFor(() -> "MenuScreen".equals(screenName()));
	}

	/**
	 * Ends the MIDlet if it runs, and starts it again in this JVM with the same record stores.
	 */
	static void launch() throws Exception {
		// The first call starts the emulator. Later calls reuse it, so the record stores carry
		// over within this JVM.
		if (MIDletBridge.getMicroEmulator() == null) {
			Headless.main(new String[] { "unnamed.RouletteMIDlet" });
			return;
		}
		// The MIDlet must have ended before initMIDlet starts a new one.
		if (!ended()) {
			call(display(), "exit");
			waitFor(Phone::ended);
		}
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
	}

	/**
	 * Deletes the high score table and the saved bank.
	 */
	static void clearStores() {
		for (String name : new String[] { "brightAI.whivroulette.pref", "brightAI.whivroulette.fund" }) {
			try {
				// A store that does not exist throws here, which is ignored.
				RecordStore.deleteRecordStore(name);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The bank that the game saved.
	 */
	static String savedBank() throws Exception {
		RecordStore store = RecordStore.openRecordStore("brightAI.whivroulette.fund", false);
		try {
			return new String(store.getRecord(1), "UTF-8");
		} finally {
			store.closeRecordStore();
		}
	}

	/**
	 * The colour that the screen shows at x, y.
	 */
	static int pixel(int x, int y) {
		int[] rgb = new int[1];
		((Image) get(display(), "buffer")).getRGB(rgb, 0, 1, x, y, 1, 1);
		// Drops the alpha byte, so results compare with 0xRRGGBB values.
		return rgb[0] & 0xffffff;
	}

	/**
	 * Presses the keys one by one, each handled before the next.
	 */
	static void keys(int... codes) throws Exception {
		for (int code : codes) {
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
			settle();
		}
	}

	/**
	 * Waits until the events queued so far, and the paints they asked for, are done.
	 */
	static void settle() throws Exception {
		if (ended()) {
			return;
		}
		final Object done = new Object();
		// Holding the lock before queueing makes the notify wait until wait() has released it, so
		// a quick callback cannot be missed and cost the full timeout.
		synchronized (done) {
			try {
				Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> {
					synchronized (done) {
						done.notify();
					}
				});
			} catch (NullPointerException e) {
				return; // the MIDlet has just ended, so there is nothing left to wait for
			}
			// Gives up after five seconds without failing, so a stuck event queue slows the test
			// rather than hanging it.
			done.wait(5000);
		}
	}

	static Object display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
	}

	static Object screen() {
		return get(display(), "screen");
	}

	static String screenName() {
		Object current = display();
		// Compared by name, because the class comes from microemu's loader. Null for any other
		// displayable.
		return current == null || !current.getClass().getName().equals("engine.GameDisplay") ? null : screen().getClass().getSimpleName();
	}

	static boolean ended() {
		return MIDletBridge.getMIDletContext() == null || MIDletBridge.getMIDletContext().isLauncher();
	}

	static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	static Object get(Object o, String name) {
		try {
			Field f = field(o.getClass(), name);
			return f.get(o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static int getInt(Object o, String name) {
		return ((Integer) get(o, name)).intValue();
	}

	static void set(Object o, String name, Object value) throws Exception {
		field(o.getClass(), name).set(o, value);
	}

	static Object call(Object o, String name, Object... args) throws Exception {
		// Looks only at the object's own class and takes the first method with that name and
		// number of arguments, whatever their types.
		for (Method m : o.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(o, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static Field field(Class<?> c, String name) throws NoSuchFieldException {
		// Walks up the superclasses, so inherited private fields are found too.
		for (; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}
}
