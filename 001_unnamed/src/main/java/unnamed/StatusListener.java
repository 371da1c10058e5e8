/*
 * Callback for name and value status updates and for completion.
 */
package unnamed;

public interface StatusListener
{
	void onFinished();

	void notifyStatus(String name, String value, boolean flag);
}
