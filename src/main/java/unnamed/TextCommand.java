/*
 * A Command that also carries hint and help strings, set through the constructor and read back by
 * getters; getKey always returns null.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class TextCommand extends Command {
	private final String key;
	private final String helpText;
	private final String hintText;

	public TextCommand(String name, int commandType, int priority, String hint, String help, String label) {
		super(label, commandType, priority);
		this.key = null;
		this.hintText = hint;
		this.helpText = help;
	}

	/**
	 * Shorter form with no help text; the label and hint are used as given.
	 */
	public TextCommand(String hint, String label, int commandType, int priority) {
		this(null, commandType, priority, hint, null, label);
	}

	public final String getKey() {
		return this.key;
	}

	public final String getHelpText() {
		return this.helpText;
	}

	public final String getHintText() {
		return this.hintText;
	}
}
