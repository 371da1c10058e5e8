package unnamed;

/**
 * A thread which runs a NetworkRequest task.
 */
final class WorkerThread extends Thread {

	// A reference to the task to run.
	private final NetworkRequest task;

	/**
	 * Initialises a new instance of a thread.
	 * @param task   the request to run.
	 */
	WorkerThread(NetworkRequest task) {
		this.task = task;
	}

	/**
	 * Asks the request to run.
	 */
	public void run() {
		// The thread only hands its task to the shared static runner, so all request execution
		// goes through NetworkRequest.runTask.
		NetworkRequest.runTask(this.task);
	}
}
