/*
 * Callback of a list request: an error text, or the request holding the reply.
 */
package unnamed;

public interface ListSyncListener {
	public void onError(String text);
	public void onResponse(Request request);
}
