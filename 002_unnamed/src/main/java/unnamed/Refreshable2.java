/*
 * Callback of a list request: an error text, or the request holding the reply.
 */
package unnamed;

public interface Refreshable2 {
	public void onError(String text);
	public void onResponse(Request request);
}
