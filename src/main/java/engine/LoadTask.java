package engine;

/**
 * Runs a loading screen's loadConfigAndAssets. GameDisplay.startLoader runs it on a thread of its
 * own.
 */
public final class LoadTask implements Runnable {
	private final LoadingScreen screen;

	/**
	 * The display is not kept; only the screen is used.
	 */
	public LoadTask(GameDisplay display, LoadingScreen screen) {
		this.screen = screen;
	}

	public final void run() {
		this.screen.loadConfigAndAssets();
	}
}
