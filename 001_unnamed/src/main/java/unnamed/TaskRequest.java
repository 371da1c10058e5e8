/*
 * Task record that, when submitted, takes state 4 and the given priority and posts itself to its
 * RenderCallback queue.
 */
package unnamed;

/** Holds information about a Task
*
*/
public final class TaskRequest {
	String label;
	String path;
	int state;
	String url;
	int priority;
	boolean done=false;
	RenderCallback queue;
	LayerTable owner;
	LayerHeader listener;

	public TaskRequest(RenderCallback callback) {
		this.queue=callback;
	}

	public final void submit(int p) {
		this.state=4;
		this.priority=p;
		this.queue.postEvent(this);
	}
}
