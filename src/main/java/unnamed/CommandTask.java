/*
 * On success, adds the held command to the owning screen; on failure, passes the exception to that
 * screen; start does nothing.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class CommandTask implements TaskListener {
	private final CommandScreen owner;
	private final Command command;

	public CommandTask(CommandScreen owner, Command command) {
		this.owner = owner;
		this.command = command;
	}

	public final void onStart() {
	}

	public final void onSuccess() {
		this.owner.addCommand(this.command);
	}

	public final void onError(Exception error) {
		this.owner.onCommandFailed(error);
	}
}
