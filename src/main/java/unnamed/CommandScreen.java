package unnamed;

import javax.microedition.lcdui.Command;

/**
 * The screen that a background task's listeners, CommandTask and WrappedTaskListener, report to.
 * Their caller hands it in.
 */
interface CommandScreen {
	void addCommand(Command command);

	/**
	 * Used when a task with a waiting command fails. With no command, showError gets the error.
	 */
	void onCommandFailed(Exception error);

	void showProgress();

	void hideProgress();

	void showError(Exception error);
}
