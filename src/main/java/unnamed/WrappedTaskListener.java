/*
 * Shows progress on the owning screen at start and hides it on success or error, then forwards
 * each event; with no wrapped listener, errors go to showError.
 */
package unnamed;

final class WrappedTaskListener implements TaskListener {
	private final CommandScreen owner;
	private final TaskListener next;

	public WrappedTaskListener(CommandScreen owner, TaskListener nextListener) {
		this.owner = owner;
		this.next = nextListener;
	}

	public final void onSuccess() {
		this.owner.hideProgress();
		if (this.next != null) {
			this.next.onSuccess();
		}

	}

	public final void onError(Exception error) {
		this.owner.hideProgress();
		if (this.next != null) {
			this.next.onError(error);
		} else {
			this.owner.showError(error);
		}

	}

	public final void onStart() {
		this.owner.showProgress();
		if (this.next != null) {
			this.next.onStart();
		}

	}
}
