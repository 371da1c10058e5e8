/*
 * Callback taking either a text result or a Request action.
 */
package unnamed;

public interface Refreshable2 {
	public void onText(String text);
	public void onAction(Request request);
}
