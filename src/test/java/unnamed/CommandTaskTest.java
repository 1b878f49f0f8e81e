/*
 * Checks how WrappedTaskListener and CommandTask report a task to their CommandScreen, using the
 * order of calls a recording screen receives. Each recorded entry is the method name with the
 * command label or the error message, so one list holds the whole sequence.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Command;

import org.junit.Test;

/**
 * The task listeners, as their caller uses them, with a screen of its own.
 */
public class CommandTaskTest {
	private final List<String> calls = new ArrayList<String>();

	private final CommandScreen screen = new CommandScreen() {
		public void addCommand(Command command) {
			calls.add("add " + command.getLabel());
		}

		public void onCommandFailed(Exception error) {
			calls.add("failed " + error.getMessage());
		}

		public void showProgress() {
			calls.add("show");
		}

		public void hideProgress() {
			calls.add("hide");
		}

		public void showError(Exception error) {
			calls.add("error " + error.getMessage());
		}
	};

	@Test
	public void progressShowsWhileTheTaskRunsThenTheCommandIsAddedOrTheErrorReported() throws Exception {
		// a Command needs the phone's device
		Phone.launch();
		TaskListener listener = new WrappedTaskListener(screen, new CommandTask(screen, new TextCommand("hint", "Send", Command.OK, 1)));
		listener.onStart();
		// Progress is hidden before the command is added.
		listener.onSuccess();
		listener.onStart();
		listener.onError(new Exception("no network"));
		// Without an inner listener, the wrapped one still shows and hides progress, and its error
		// goes to showError rather than onCommandFailed.
		TaskListener alone = new WrappedTaskListener(screen, null);
		alone.onStart();
		alone.onError(new Exception("timeout"));
		assertEquals(Arrays.asList("show", "hide", "add Send", "show", "hide", "failed no network", "show", "hide", "error timeout"), calls);
	}
}
