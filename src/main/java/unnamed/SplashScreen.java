/*
 * Shows the logo on white while the config file and all assets load on a loader task, then hands
 * over to the menu. The first paint starts the loader. update switches screens only once loading
 * has built the menu and splashDuration milliseconds have passed since onShow.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engine.GameDisplay;
import engine.LoadTask;
import engine.LoadingScreen;

public final class SplashScreen implements LoadingScreen {

	private GameDisplay engine;
	private Image logoImage;
	private long startTime;
	private long splashDuration;
	private boolean started = false;
	private MenuScreen nextScreen;

	public final boolean handleKey(int key) {
		return false;
	}

	public final void onShow(GameDisplay d) throws IOException {
		this.engine = d;
		this.logoImage = Image.createImage("/logo.png");
		this.startTime = System.currentTimeMillis();
		d.scheduleTimer(this, 1, 100);
	}

	public final void refresh() {
	}

	public final void paint(Graphics g) {
		g.setColor(16777215);
		g.fillRect(0, 0, this.engine.getWidth(), this.engine.getHeight());
		g.drawImage(this.logoImage, this.engine.getWidth() / 2, this.engine.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
		// Loading starts from the first paint, so the logo is already drawn before the heavy work
		// begins.
		if (!this.started) {
			this.started = true;
			this.engine.startLoader(new LoadTask(this.engine, this));
		}

	}

	public final void onResume() {
	}

	public final boolean loadConfigAndAssets() {
		if (this.started) {
			try {
				// wait until the display releases its lock
				synchronized (this.engine) {
				}

				// The view size is copied from the display before the menu is built, because
				// MenuScreen paints against viewWidth and viewHeight.
				this.engine.viewWidth = this.engine.getWidth();
				this.engine.viewHeight = this.engine.getHeight();
				Vector lines = new Vector();
				InputStreamReader reader;
				InputStream stream = "/config.txt".getClass().getResourceAsStream("/config.txt");
				if (stream == null) {
					throw new IOException("File not found");
				} else {
					reader = new InputStreamReader(stream);
					char[] chunk = new char[250];
					StringBuffer buffer = new StringBuffer();

					// one entry per line; '|' inside a line stands for a line break
					for (int read = reader.read(chunk); read > 0; read = reader.read(chunk)) {
						int start = 0;

						// A '\n' ends an entry, and text after the last '\n' in a chunk stays in
						// buffer for the next chunk. '\r' becomes a space that trim removes at
						// line ends. A '|' is rewritten after the newline test, so it stays inside
						// its entry.
						for (int i = 0; i < read; ++i) {
							switch (chunk[i]) {
								case '\n':
									buffer.append(chunk, start, i - start);
									start = i + 1;
									lines.addElement(buffer.toString().trim());
									buffer.delete(0, buffer.length());
									break;
								case '\r':
									chunk[i] = ' ';
									break;
								case '|':
									chunk[i] = '\n';
									break;
								default:
									break;
							}
						}

						buffer.append(chunk, start, read - start);
					}

					// Keeps a final line that has no trailing newline.
					if (buffer.length() > 0) {
						lines.addElement(buffer.toString().trim());
					}

					reader.close();
					System.gc();
					this.splashDuration = Integer.parseInt(AssetStore.findConfigValue("splashDuration", lines));
					this.nextScreen = new MenuScreen(this.engine, new AssetStore(this.engine, lines));
					return true;
				}
			} catch (Exception e) {
				System.out.println(e);
				throw new RuntimeException("Unable to load assets");
			}
		} else {
			return false;
		}
	}

	public final boolean update(int data) {
		// Otherwise returns !started, which is true only until the loader has been started.
		if (this.nextScreen != null && System.currentTimeMillis() - this.startTime > this.splashDuration) {
			this.engine.setScreen(this.nextScreen);
			return true;
		} else {
			return !this.started;
		}
	}
}
