package unnamed;

/**
 * A source that PollingWatcher polls for the current cell of the phone.
 */
public interface EventSource {

	/**
	 * @return the current reading, or null when none is available
	 */
	public InputEvent poll();

}
