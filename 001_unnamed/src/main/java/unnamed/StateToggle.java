package unnamed;

/**
 * A UI element that can be enabled and shown
 */
public interface StateToggle {
	/**
	 * Tests if this component is enabled.
	 * 
	 * @return <b><code>true</code></b> if enabled, <b><code>false</code></b>
	 *         otherwise
	 */
	boolean isEnabled();

	/**
	 * Tests if this component is visible.
	 * 
	 * @return <b><code>true</code></b> if visible, <b><code>false</code></b>
	 *         otherwise
	 */
	boolean isVisible();
}
