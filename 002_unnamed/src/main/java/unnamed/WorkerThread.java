package unnamed;

/**
 * A thread which releases the connection of a cancelled NetworkRequest.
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
	 * Closes the request's watchdog, streams and connection.
	 */
	public void run() {
		// Closing on this thread makes blocked I/O of the cancelled request return.
		NetworkRequest.releaseConnections(this.task);
	}
}
