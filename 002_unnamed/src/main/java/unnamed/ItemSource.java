/*
 * Contract for a positioned, refreshable item list searched by record state.
 */
package unnamed;

public interface ItemSource {
	void refresh();

	int findMatch(final RecordState ad);

	int getCount();

	void activate();

	void setPosition(final int n);

	int getPosition();
}
