package engine;

/**
 * A screen that loads the game's config and assets on the thread of a LoadTask.
 */
public interface LoadingScreen extends GameScreen {
	/**
	 * Runs on the loader's own thread. LoadTask ignores the result.
	 */
	boolean loadConfigAndAssets();
}
