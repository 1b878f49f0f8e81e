/*
 * Callbacks for a task: when it starts, succeeds, or fails.
 */
package unnamed;

interface TaskListener {
	void onStart();

	void onSuccess();

	void onError(Exception error);
}
