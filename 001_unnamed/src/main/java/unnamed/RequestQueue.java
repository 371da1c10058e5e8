/*
 * Ordered task queue served by one lazily started thread. enqueue inserts by score and wakes the
 * thread. run takes tasks in order and shows a notification for named tasks while they run.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class RequestQueue implements Runnable {

	private Vector tasks;
	private Thread worker;
	private WorkerTask current;

	public RequestQueue() {
		this.tasks = new Vector();
	}

	public final void run() {
		Thread currentThread = Thread.currentThread();
		try {
			// The loop runs only while this thread is the registered worker, and it ends when the
			// thread is interrupted.
			while (currentThread == worker) {
				WordWrapper signaler = null;
				WorkerTask task = take();
				if (task.getName() != null)
					signaler = NotificationQueue.getInstance().enqueue(task.getName(), 1, Integer.MIN_VALUE);
				task.run();
				if (signaler != null)
					NotificationQueue.getInstance().cancel(signaler);
			}
		} catch (InterruptedException e) {
		}
	}

	public synchronized final void enqueue(WorkerTask task) {
		// Removes every earlier copy, so enqueuing a task again moves it instead of duplicating
		// it.
		while (tasks.removeElement(task))
			;
		int insertIndex;
		// Scans backward while the new task outscores the element. Example: for [A, B] where the
		// new task beats B but not A, the scan stops at 0 and the task is inserted at 1. An empty
		// queue gives -1, so the task is inserted at 0.
		for (insertIndex = tasks.size(); --insertIndex >= 0
				&& task.score(tasks.elementAt(insertIndex)) > 0;)
			;
		if (worker == null || !worker.isAlive()) {
			worker = new Thread(this, "TaskQueue");
			worker.start();
		}
		tasks.insertElementAt(task, insertIndex + 1);
		notifyAll();
	}

	private synchronized WorkerTask take() throws InterruptedException {
		// current is cleared before waiting, so cancel cannot signal a task that has already
		// finished.
		current = null;
		while (tasks.isEmpty())
			wait();
		current = (WorkerTask) tasks.firstElement();
		tasks.removeElementAt(0);
		return current;
	}

	public synchronized final boolean cancel(WorkerTask task, boolean immediate) {
		if (tasks.removeElement(task)) {
			return true;
		}
		// A queued task is simply removed, while the running task is asked to cancel itself.
		if (task == current) {
			task.cancel();
			return true;
		}
		return false;
	}

	/**
	 * Removes and returns the first queued task that targetTask reports it can run with, or null
	 * if there is none.
	 */
	public synchronized final WorkerTask removeMatching(WorkerTask targetTask) {
		Enumeration e = tasks.elements();
		while (e.hasMoreElements()) {
			WorkerTask existingTask = (WorkerTask) e.nextElement();
			if (targetTask.canRunWith(existingTask)) {
				tasks.removeElement(existingTask);
				return existingTask;
			}
		}
		return null;
	}

}
