package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import engine.GameDisplay;

/**
 * Starts the game: a full-screen GameDisplay that shows the splash screen.
 */
public final class RouletteMIDlet extends MIDlet {
	protected final void startApp() {
		// startApp runs again when the app resumes after pauseApp. This check keeps the game
		// already shown.
		if (Display.getDisplay(this).getCurrent() == null) {
			GameDisplay display = new GameDisplay(this);
			display.setScreen(new SplashScreen());
			Display.getDisplay(this).setCurrent(display);
		}
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(boolean unconditional) {
	}
}
