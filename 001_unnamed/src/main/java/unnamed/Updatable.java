/*
 * Declares a single no-argument refresh() method for implementors to provide.
 */
package unnamed;

public interface Updatable {

	void refresh();

}
